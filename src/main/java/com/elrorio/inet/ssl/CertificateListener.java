/*
 * Lets a TLS client report each completed handshake and ask whether the server's certificate is
 * trusted.
 */
package com.elrorio.inet.ssl;

import javax.net.ssl.SSLSession;

/**
 * Is told of each TLS handshake with a server, and decides whether its certificate is trusted.
 */
public interface CertificateListener {
    boolean isTrusted();

    void handshakeCompleted(SSLSession session);
}
