/*
 * An implementation receives the server's address and raw host-key blob, and returns true to
 * accept that key.
 */
package com.elrorio.inet.ssh.transport;

import java.net.InetAddress;

/**
 * Decides whether a server's host key is accepted for its address.
 */
public interface HostKeyVerifier {
    boolean isValidKey(InetAddress address, byte[] keyBlob);
}
