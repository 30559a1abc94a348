/*
 * Event for an aborted transfer; dispatch routes it to the listener's onAbort, so the sender needs
 * no type checks.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a transfer was aborted.
 */
public class AbortEvent extends TransferEvent {
    public AbortEvent(Object source) {
        super(source);
    }

    public void dispatch(TransferListener listener) {
        listener.onAbort(this);
    }
}
