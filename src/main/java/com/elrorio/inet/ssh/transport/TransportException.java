/*
 * Extends IOException, so transport failures travel through the same throws clauses as socket
 * errors.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

/**
 * The SSH transport failed or was refused.
 */
public class TransportException extends IOException {
    public TransportException(String message) {
        super(message);
    }
}
