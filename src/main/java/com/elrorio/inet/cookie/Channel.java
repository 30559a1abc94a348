/*
 * Abstracts a socket so the client drives plain and TLS connections the same way: it opens by
 * connect, or by listen followed by accept, moves data through the two streams, and ends with
 * close.
 */
package com.elrorio.inet.cookie;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection of an FTP client: the control connection, or a data connection that the client
 * opens to the server or accepts from it.
 */
public interface Channel {
    /**
     * The plain form, with no local bind address or port range.
     */
    void connect(String host, int port, int timeout, int readTimeout) throws FtpException;

    /** Connects from bindAddress, trying the local ports from minLocalPort to maxLocalPort. */
    void connect(String host, int port, int timeout, int readTimeout, String bindAddress, int minLocalPort,
            int maxLocalPort, int bindAttempts, int bindDelay) throws FtpException;

    boolean isConnected();

    void close();

    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;

    /** Whether the data runs over TLS. */
    void setProtected(boolean protect);

    void setTimeout(int timeout);

    void setReceiveBufferSize(int size);

    /** Listens on the first free port from minPort to maxPort (any port when minPort is 0). */
    void listen(int minPort, int maxPort, int timeout) throws FtpException;

    /**
     * Takes the connection that arrives on the port opened by listen, so listen has to come first.
     */
    void accept(int timeout, int readTimeout) throws FtpException;
}
