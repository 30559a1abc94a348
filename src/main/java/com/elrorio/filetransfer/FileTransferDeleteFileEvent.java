/*
 * An event whose text is the deleted file's path; dispatch calls the listener's deleteFile method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file was deleted.
 */
public class FileTransferDeleteFileEvent extends FileTransferEvent {
    public FileTransferDeleteFileEvent(Object source, String path) {
        super(source, path);
    }

    public void dispatch(FileTransferListener listener) {
        listener.deleteFile(this);
    }
}
