/*
 * Event carrying the text of a server reply exactly as given; dispatch calls onResponse.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when the server answered.
 */
public class ResponseEvent extends TransferEvent {
    private final String response;

    public ResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void dispatch(TransferListener listener) {
        listener.onResponse(this);
    }
}
