package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport-level message that the transport handles itself.
 */
public interface TransportDispatchable {
    /** Returns true when the message is consumed. */
    boolean accept(TransportMessageDispatcher dispatcher);
}
