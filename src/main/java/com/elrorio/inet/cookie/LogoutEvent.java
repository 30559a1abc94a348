package com.elrorio.inet.cookie;

/**
 * Fired when the server no longer answers the session.
 */
public class LogoutEvent extends TransferEvent {
    private final String host;

    public LogoutEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void dispatch(TransferListener listener) {
        listener.onLogout(this);
    }
}
