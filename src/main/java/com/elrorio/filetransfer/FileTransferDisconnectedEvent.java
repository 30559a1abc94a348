/*
 * An event whose text names the host the client left; dispatch calls the listener's disconnected
 * method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the client left the host.
 */
public class FileTransferDisconnectedEvent extends FileTransferEvent {
    public FileTransferDisconnectedEvent(Object source, String host) {
        super(source, host);
    }

    public void dispatch(FileTransferListener listener) {
        listener.disconnected(this);
    }
}
