/*
 * A subtype of TransportException, so code that catches TransportException or IOException catches
 * it too.
 */
package com.elrorio.inet.ssh.transport;

/**
 * The server's host key was not accepted.
 */
public class InvalidHostKeyException extends TransportException {
    public InvalidHostKeyException(String message) {
        super(message);
    }
}
