/*
 * Failure event with no data beyond its source; dispatch sends it to onError.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when an operation failed.
 */
public class ErrorEvent extends TransferEvent {
    public ErrorEvent(Object source) {
        super(source);
    }

    public void dispatch(TransferListener listener) {
        listener.onError(this);
    }
}
