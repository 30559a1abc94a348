/*
 * Login event; dispatch sends it to onLogin.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when the session logged in.
 */
public class ConnectedEvent extends TransferEvent {
    public ConnectedEvent(Object source) {
        super(source);
    }

    public void dispatch(TransferListener listener) {
        listener.onLogin(this);
    }
}
