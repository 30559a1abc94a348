/*
 * Plain TCP Channel used for control and data connections. connect opens an outgoing socket,
 * optionally bound to a local address and port range with retries; listen followed by accept takes
 * one incoming connection instead. Every new socket passes through secure, which returns it
 * unchanged here and is the hook a subclass overrides to add TLS. The read timeout from setTimeout
 * is applied to each new socket, the receive buffer size to outgoing ones, and the stream getters
 * use whichever socket connect or accept left in place.
 */
package com.elrorio.inet.cookie;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A plain TCP channel.
 */
public class SocketTransport implements Channel {
    /**
     * Null before connect or accept and after close; the stream getters need it set.
     */
    private Socket socket;
    /**
     * Set by listen; accept closes it after its single call.
     */
    private ServerSocket serverSocket;
    private int receiveBufferSize;
    /**
     * -1 means no override, so each connect or accept uses the readTimeout passed in; 0 gives
     * sockets with no read timeout.
     */
    private int soTimeout = -1;
    /**
     * Read by secure in subclasses to decide whether a new socket gets TLS; it only affects
     * sockets made after it is set.
     */
    protected boolean protect;

    public void connect(String host, int port, int timeout, int readTimeout) throws FtpException {
        // No local bind, one attempt and no delay, so the socket takes any free local port.
        connect(host, port, timeout, readTimeout, null, 0, 0, 1, 0);
    }

    public void connect(String host, int port, int timeout, int readTimeout, String bindAddress, int minLocalPort,
            int maxLocalPort, int bindAttempts, int bindDelay) throws FtpException {
        // Any previous socket is closed first, so a failed connect leaves the channel unconnected.
        close();
        IOException failure = null;
        // At least one attempt runs even when bindAttempts is 0 or negative.
        for (int attempt = 0; attempt < Math.max(1, bindAttempts); attempt++) {
            if (attempt > 0) {
                // The delay runs only between attempts; an interrupt during it ends the connect
                // with FtpException.
                sleep(bindDelay);
            }
            // Each attempt walks the whole local port range, or only minLocalPort when
            // maxLocalPort is lower. Example: ports 5000 to 5002 with 2 attempts allow up to six
            // binds and one delay.
            for (int localPort = minLocalPort; localPort <= Math.max(minLocalPort, maxLocalPort); localPort++) {
                Socket s = new Socket();
                try {
                    // Binding happens only when an address or a nonzero port is asked for; without
                    // an address the port is bound on all local addresses.
                    if (bindAddress != null || localPort > 0) {
                        s.bind(bindAddress == null ? new InetSocketAddress(localPort)
                                : new InetSocketAddress(bindAddress, localPort));
                    }
                    // Set before connect so the size is in place when the TCP handshake agrees the
                    // receive window.
                    if (receiveBufferSize > 0) {
                        s.setReceiveBufferSize(receiveBufferSize);
                    }
                    s.connect(new InetSocketAddress(host, port), timeout);
                    // A value from setTimeout wins over the readTimeout of this call.
                    s.setSoTimeout(soTimeout >= 0 ? soTimeout : readTimeout);
                    // The field is set only after secure returns, so a failed TLS step leaves
                    // socket null.
                    socket = secure(s, host, port);
                    return;
                } catch (BindException e) {
                    failure = e;
                    closeQuietly(s);
                } catch (IOException e) {
                    closeQuietly(s);
                    throw new FtpIoException(e.getMessage(), e);
                }
            }
        }
        // Reached only after every port in every attempt hit a bind failure, so failure is set
        // here.
        throw new FtpIoException(failure.getMessage(), failure);
    }

    private static void sleep(int millis) throws FtpException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /** Gives the socket that the channel uses once it is connected; plain TCP keeps it as it is. */
    protected Socket secure(Socket plain, String host, int port) throws IOException {
        return plain;
    }

    /**
     * Keeps the first local port from minPort up that binds, with a backlog of one; close() here
     * clears only the connected socket.
     */
    public void listen(int minPort, int maxPort, int timeout) throws FtpException {
        close();
        IOException failure = null;
        for (int localPort = minPort; localPort <= Math.max(minPort, maxPort); localPort++) {
            try {
                ServerSocket s = new ServerSocket();
                try {
                    // Unlike connect, any I/O error on a port, not only a bind failure, moves on
                    // to the next port.
                    s.bind(new InetSocketAddress(localPort), 1);
                    s.setSoTimeout(timeout);
                    serverSocket = s;
                    return;
                } catch (IOException e) {
                    s.close();
                    throw e;
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        // Every port failed; the exception carries the last error.
        throw new FtpIoException(failure.getMessage(), failure);
    }

    /**
     * Waits up to timeout milliseconds for one connection on the socket from listen, which must
     * have succeeded first.
     */
    public void accept(int timeout, int readTimeout) throws FtpException {
        try {
            serverSocket.setSoTimeout(timeout);
            Socket s = serverSocket.accept();
            s.setSoTimeout(soTimeout >= 0 ? soTimeout : readTimeout);
            // The peer's address and port are what secure receives as host and port.
            socket = secure(s, s.getInetAddress().getHostAddress(), s.getPort());
        } catch (IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        } finally {
            // The listening socket is closed whether or not accept succeeded, so each incoming
            // data connection needs a fresh listen.
            closeQuietly(serverSocket);
        }
    }

    public boolean isConnected() {
        // True only while a socket exists, has connected and has not been closed on this side.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void close() {
        // Only the connected socket is closed and cleared; the listening socket is left to accept.
        closeQuietly(socket);
        socket = null;
    }

    /**
     * Close errors are dropped so cleanup never hides the error that led to it.
     */
    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    /**
     * Requires a successful connect or accept; each call returns the stream of the current socket.
     */
    public InputStream getInputStream() throws FtpException {
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream() throws FtpException {
        try {
            return socket.getOutputStream();
        } catch (IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }
    }

    /**
     * Takes effect at the next connect or accept; a socket already made keeps its state.
     */
    public void setProtected(boolean protect) {
        this.protect = protect;
    }

    public void setTimeout(int timeout) {
        soTimeout = timeout;
    }

    /**
     * Applied only in connect; accepted sockets keep the default size.
     */
    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    public Socket getSocket() {
        return socket;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }
}
