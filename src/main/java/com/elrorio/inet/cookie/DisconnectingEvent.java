package com.elrorio.inet.cookie;

/**
 * Fired when the client disconnected from a host.
 */
public class DisconnectingEvent extends TransferEvent {
    private final String host;

    public DisconnectingEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void dispatch(TransferListener listener) {
        listener.onFinish(this);
    }
}
