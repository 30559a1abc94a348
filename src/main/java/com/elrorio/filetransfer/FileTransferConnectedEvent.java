/*
 * An event whose text names the host that was reached; dispatch hands it to the listener's
 * connected method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the client connected to the host and logged in.
 */
public class FileTransferConnectedEvent extends FileTransferEvent {
    public FileTransferConnectedEvent(Object source, String host) {
        super(source, host);
    }

    public void dispatch(FileTransferListener listener) {
        listener.connected(this);
    }
}
