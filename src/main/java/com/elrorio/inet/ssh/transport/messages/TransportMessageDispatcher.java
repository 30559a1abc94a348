/*
 * Implemented by Transport, which drops a message when its handler returns true and hands all
 * others to the caller.
 */
package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the transport-level messages; each method returns true when the message is consumed.
 */
public interface TransportMessageDispatcher {
    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
