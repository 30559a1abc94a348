/*
 * An event whose text is the remote path the file went to; dispatch calls the listener's upload
 * method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a file was uploaded to the path.
 */
public class FileTransferUploadEvent extends FileTransferEvent {
    public FileTransferUploadEvent(Object source, String path) {
        super(source, path);
    }

    public void dispatch(FileTransferListener listener) {
        listener.upload(this);
    }
}
