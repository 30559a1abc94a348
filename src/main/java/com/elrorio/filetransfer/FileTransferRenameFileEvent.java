/*
 * Adds the new path to the base event's text and routes itself to renameFile, so a listener reads
 * getText for the source and getNewPath for the target.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file was renamed: the text is its old path.
 */
public class FileTransferRenameFileEvent extends FileTransferEvent {
    private final String newPath;

    public FileTransferRenameFileEvent(Object source, String path, String newPath) {
        super(source, path);
        this.newPath = newPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void dispatch(FileTransferListener listener) {
        listener.renameFile(this);
    }
}
