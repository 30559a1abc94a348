/*
 * An IOException that carries either a message or the underlying exception, so key-format errors
 * pass through I/O throws clauses.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import java.io.IOException;

/**
 * A key or signature blob could not be read, written, made or verified.
 */
public class KeyFormatException extends IOException {
    public KeyFormatException(String message) {
        super(message);
    }

    public KeyFormatException(Exception cause) {
        super(cause);
    }
}
