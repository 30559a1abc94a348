/*
 * Host event for leaving a host; dispatch maps it to the listener's onFinish.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when the client disconnected from a host.
 */
public class DisconnectingEvent extends HostEvent {
    public DisconnectingEvent(Object source, String host) {
        super(source, host);
    }

    public void dispatch(TransferListener listener) {
        listener.onFinish(this);
    }
}
