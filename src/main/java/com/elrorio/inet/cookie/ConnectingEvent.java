package com.elrorio.inet.cookie;

/**
 * Fired when the client connected to a host.
 */
public class ConnectingEvent extends TransferEvent {
    private final String host;

    public ConnectingEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void dispatch(TransferListener listener) {
        listener.onStart(this);
    }
}
