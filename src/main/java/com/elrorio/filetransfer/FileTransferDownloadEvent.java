/*
 * An event whose text is the downloaded file's path; dispatch calls the listener's download
 * method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the file of the path was downloaded.
 */
public class FileTransferDownloadEvent extends FileTransferEvent {
    public FileTransferDownloadEvent(Object source, String path) {
        super(source, path);
    }

    public void dispatch(FileTransferListener listener) {
        listener.download(this);
    }
}
