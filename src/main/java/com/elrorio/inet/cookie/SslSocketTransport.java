/*
 * SocketTransport whose secure hook layers TLS over each new socket that is meant to be encrypted.
 * With always set every socket gets TLS; otherwise the inherited protect flag, set before a
 * connect or accept, decides per socket. After the handshake the optional listener receives the
 * session, and its answer from isTrusted keeps or closes the socket; the trust manager raises no
 * objection to any chain, so that decision rests with the listener.
 */
package com.elrorio.inet.cookie;

import com.elrorio.inet.ssl.CertificateListener;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A TCP channel that runs TLS for FTPS: always (the control connection of implicit FTPS), or once it
 * is protected (a data connection). The certificate listener sees each handshake and decides whether
 * the server is trusted; with no listener every server is.
 */
public class SslSocketTransport extends SocketTransport {
    /**
     * Optional; when null nothing is checked after the handshake.
     */
    private final CertificateListener listener;
    private final boolean always;
    /**
     * Handed to SSLContext.init as the client's key material; null is passed through unchanged.
     */
    private final KeyManager[] keyManagers;

    /** The key managers (null: none) give the keys that identify this client. */
    public SslSocketTransport(CertificateListener listener, boolean always, KeyManager[] keyManagers) {
        this.listener = listener;
        this.always = always;
        this.keyManagers = keyManagers;
    }

    @Override
    protected Socket secure(Socket plain, String host, int port) throws IOException {
        // Neither flag set: the socket stays plain, as for an unprotected data connection.
        if (!always && !protect) {
            return plain;
        }
        try {
            // A fresh context per socket, so these key managers and the trust manager apply to
            // this connection alone.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, new TrustManager[] {new AcceptingTrustManager()}, null);
            // Layers TLS over the already connected plain socket; autoClose true makes closing the
            // TLS socket close the plain one too.
            SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true);
            // Client mode even for accepted data connections, so this side starts the handshake in
            // both directions.
            socket.setUseClientMode(true);
            // The handshake is forced here so the session, with the server's certificates, exists
            // before the listener looks at it and before any data flows.
            socket.startHandshake();
            if (listener != null) {
                listener.handshakeCompleted(socket.getSession());
                // A rejected server closes the socket, which also closes the plain one; connect
                // and accept turn the IOException into FtpIoException.
                if (!listener.isTrusted()) {
                    socket.close();
                    throw new IOException("the server's certificate is not trusted");
                }
            }
            return socket;
        } catch (java.security.GeneralSecurityException e) {
            // Context setup errors become IOException so connect and accept report them like other
            // connection failures.
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Leaves the decision on the server's certificate to the listener. */
    private static class AcceptingTrustManager implements X509TrustManager {
        /**
         * Neither check throws, so every certificate chain passes the TLS layer and only the
         * listener can reject the server.
         */
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
