/*
 * An event whose text is the server's reply; dispatch calls the listener's responseReceived
 * method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the server answered.
 */
public class FileTransferResponseEvent extends FileTransferEvent {
    public FileTransferResponseEvent(Object source, String response) {
        super(source, response);
    }

    public void dispatch(FileTransferListener listener) {
        listener.responseReceived(this);
    }
}
