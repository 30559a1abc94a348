/*
 * Each test points a transfer at a loopback server socket that sends one greeting line and then
 * only reads. The connect helper registers the recorder listener from SftpTransferTest, sets the
 * host, the port and a 500 ms timeout, expects connect to throw, and checks that the transfer does
 * not count as connected. Joining the server's future at the end passes any server-side error on
 * to the test, and the helper returns the events the listener saw.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

/**
 * FtpTransfer and FtpsTransfer against a local socket that answers a greeting: with the FTP verbs
 * hidden no exchange completes, so each connect ends in its error.
 */
class FtpTransferTest {
    /**
     * Serves a single client: it writes the 220 line, then drains input until end of stream, so
     * the task finishes only after the client closes its socket. Any I/O failure is rethrown and
     * fails the later get().
     */
    private static CompletableFuture<Void> greet(ServerSocket server) {
        return CompletableFuture.runAsync(() -> {
            try (Socket s = server.accept()) {
                s.getOutputStream().write("220 test server ready\r\n".getBytes());
                InputStream in = s.getInputStream();
                while (in.read() >= 0) {
                    // until the client closes
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Connects and returns the events; the exception's message starts with expectedMessage. */
    private List<String> connect(FileTransfer transfer, String expectedMessage) throws Exception {
        List<String> events = new ArrayList<>();
        // Port 0 picks a free port, the backlog is 1, and the socket binds to loopback only. The
        // try-with-resources closes it even when an assertion fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Void> served = greet(server);
            transfer.addFileTransferListener(SftpTransferTest.recorder(events));
            transfer.setHost("127.0.0.1");
            transfer.setPort(server.getLocalPort());
            transfer.setTimeout(500L);
            // The short timeout bounds how long connect can wait on a server that never answers
            // the FTP exchange.
            FileTransferException e = assertThrows(FileTransferException.class, transfer::connect);
            assertTrue(e.getMessage().startsWith(expectedMessage), e.getMessage());
            assertFalse(transfer.isConnected());
            // Waiting here proves the client closed its side, which is what ends the drain loop,
            // and surfaces any exception from the server thread.
            served.get();
        }
        return events;
    }

    /** The reply and the (hidden, empty) farewell command reach the listener; no disconnect, as none connected. */
    @Test
    void ftpTakesTheGreetingForAnErrorAndDisconnects() throws Exception {
        assertEquals(List.of("Response 220 test server ready", "Command "),
                connect(new FtpTransfer(), "220 test server ready"));
    }

    @Test
    void ftpsFailsItsHandshakeOnAPlainGreetingAndDisconnects() throws Exception {
        // FTPS expects a TLS handshake but gets plain text, so connect fails with the SSL error
        // before any event reaches the listener.
        assertEquals(List.of(), connect(new FtpsTransfer(null, null, null), "Unsupported or unrecognized SSL message"));
    }
}
