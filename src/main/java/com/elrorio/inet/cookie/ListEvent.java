/*
 * Event carrying the entries of a read listing as one enumeration, stored as given, so a listener
 * that walks it uses it up for later listeners.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a listing was read.
 */
public class ListEvent extends TransferEvent {
    private final java.util.Enumeration entries;

    public ListEvent(Object source, java.util.Enumeration entries) {
        super(source);
        this.entries = entries;
    }

    public java.util.Enumeration getEntries() {
        return entries;
    }

    /**
     * The event picks onList itself, so a caller can fire any TransferEvent without type checks.
     */
    public void dispatch(TransferListener listener) {
        listener.onList(this);
    }
}
