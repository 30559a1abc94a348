/*
 * An event whose text is the command the client sent; dispatch hands it to the listener's
 * commandSent method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the client sent a command.
 */
public class FileTransferCommandEvent extends FileTransferEvent {
    public FileTransferCommandEvent(Object source, String command) {
        super(source, command);
    }

    public void dispatch(FileTransferListener listener) {
        listener.commandSent(this);
    }
}
