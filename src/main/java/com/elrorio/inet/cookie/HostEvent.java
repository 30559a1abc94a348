/*
 * Abstract event base that adds the host name the event concerns; subclasses still implement
 * dispatch to pick the listener method.
 */
package com.elrorio.inet.cookie;

/**
 * The base of an event about a host.
 */
public abstract class HostEvent extends TransferEvent {
    private final String host;

    protected HostEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
