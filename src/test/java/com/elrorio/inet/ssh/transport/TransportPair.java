/*
 * Builds two connected Transport objects over loopback TCP for tests, each accepting any host key,
 * and runs the version exchange on both ends at once before returning them, so tests can send
 * packets before any keys are set.
 */
package com.elrorio.inet.ssh.transport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

/** Two transport ends over a loopback socket pair, past the version exchange and before keys. */
public final class TransportPair {
    private TransportPair() {
    }

    public static Transport[] connect() throws Exception {
        Transport[] ends = new Transport[2];
        // Port 0 picks a free port and the backlog of 1 fits the one connection; only the
        // listening socket closes here, while both connected sockets stay open.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket left = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            Socket right = server.accept();
            // A 10-second read timeout makes a stuck test fail instead of hanging.
            left.setSoTimeout(10000);
            right.setSoTimeout(10000);
            ends[0] = new Transport(left, (address, key) -> true);
            ends[1] = new Transport(right, (address, key) -> true);
        }
        // Both ends exchange versions at the same time, so one runs on another thread; get waits
        // for it and rethrows its failure.
        CompletableFuture<Void> other = CompletableFuture.runAsync(() -> {
            try {
                ends[1].exchangeVersions();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ends[0].exchangeVersions();
        other.get();
        return ends;
    }
}
