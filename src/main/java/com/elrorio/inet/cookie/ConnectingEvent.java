/*
 * Host event for a new connection; dispatch maps it to the listener's onStart.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when the client connected to a host.
 */
public class ConnectingEvent extends HostEvent {
    public ConnectingEvent(Object source, String host) {
        super(source, host);
    }

    public void dispatch(TransferListener listener) {
        listener.onStart(this);
    }
}
