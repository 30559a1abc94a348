/*
 * Extends IOException directly rather than TransportException, and carries either a message or a
 * wrapped cause.
 */
package com.elrorio.inet.ssh.transport.kex;

import java.io.IOException;

/**
 * The key exchange failed.
 */
public class KeyExchangeException extends IOException {
    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
