/*
 * Event for a host whose session the server no longer answers; dispatch routes it to onLogout.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when the server no longer answers the session.
 */
public class LogoutEvent extends HostEvent {
    public LogoutEvent(Object source, String host) {
        super(source, host);
    }

    public void dispatch(TransferListener listener) {
        listener.onLogout(this);
    }
}
