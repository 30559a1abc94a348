/*
 * Holds the one text every transfer event carries; each subclass's dispatch calls its own listener
 * method, so callers need no type checks.
 */
package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * The base of the events of a transfer client: the text that the event is about, a command, a
 * reply, a host or a path.
 */
public abstract class FileTransferEvent extends EventObject {
    private final String text;

    protected FileTransferEvent(Object source, String text) {
        // EventObject throws IllegalArgumentException for a null source, so every event needs one.
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Hands the event to the listener's method for its class. */
    public abstract void dispatch(FileTransferListener listener);
}
