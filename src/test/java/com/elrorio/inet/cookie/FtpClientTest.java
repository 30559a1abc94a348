/*
 * Tests ClientSession, FtpClient and SocketTransport against small loopback servers. serve accepts
 * one connection, sends a greeting, and completes with the number of bytes the client sent before
 * it closed, so a test can check both what the client raised and that it sent nothing. Sessions
 * time out after 500 ms, so a test that goes wrong fails quickly. Private fields and methods are
 * read through reflection where no getter is shown.
 */
package com.elrorio.inet.cookie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

class FtpClientTest {
    private static CompletableFuture<Integer> serve(ServerSocket server) {
        return serve(server, "220 test server ready\r\n");
    }

    /** Serves one connection: sends the greeting, then counts the bytes that the client sends until it closes. */
    private static CompletableFuture<Integer> serve(ServerSocket server, String greeting) {
        // Runs on the common pool. The future completes with the count when the client closes, or
        // fails if accepting or reading throws.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept()) {
                s.getOutputStream().write(greeting.getBytes());
                s.getOutputStream().flush();
                InputStream in = s.getInputStream();
                int count = 0;
                while (in.read() >= 0) {
                    count++;
                }
                return count;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static ClientSession session(ServerSocket server) {
        // A 500 ms timeout keeps a connect that waits on a silent server short.
        ClientSession session = new ClientSession("127.0.0.1", server.getLocalPort(), null);
        session.setTimeout(500);
        return session;
    }

    @Test
    void greetingIsTakenForAnErrorAndNothingIsSent() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Integer> received = serve(server);
            ClientSession session = session(server);
            // The 220 greeting comes back as an FtpException carrying the line. The server's count
            // of 0 after logout shows the client sent no command, not even on logout.
            FtpException e = assertThrows(FtpException.class, session::connect);
            assertEquals("220 test server ready", e.getMessage());
            session.logout();
            assertEquals(0, received.get());
        }
    }

    @Test
    void blankLinesBeforeTheReplyAreSkippedAndAClosedConnectionIsAnError() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Empty and space-only lines before the reply are skipped, so the message is just "220
            // ready".
            CompletableFuture<Integer> received = serve(server, "\r\n   \r\n220 ready\r\n");
            ClientSession session = session(server);
            assertEquals("220 ready", assertThrows(FtpException.class, session::connect).getMessage());
            session.logout();
            received.get();
            // The second server accepts and closes at once; connecting to it must raise
            // FtpIoException rather than a reply error.
            CompletableFuture<Void> closed = CompletableFuture.runAsync(() -> {
                try {
                    server.accept().close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertThrows(FtpIoException.class, session(server)::connect);
            closed.get();
        }
    }

    @Test
    void uploadThreadsCopyTheirSessionAndReportAFailureToIt() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Runs twice: the first pass through uploadFiles, the second through uploadFileList.
            for (int i = 0; i < 2; i++) {
                CompletableFuture<Integer> received = serve(server);
                ClientSession owner = session(server);
                owner.setProxy("proxy.test", 3128);
                owner.setRootDir("/");
                owner.setHomeDir("/home/anna");
                Vector<String> files = new Vector<>(List.of("a.txt"));
                Thread thread = i == 0 ? owner.uploadFiles(files, "/in", new File(".")) : owner.uploadFileList(files, "/in", new File("."));
                thread.join(5000);
                // Reads the private session field of the returned thread. The worker session there
                // must report the owner's proxy host, root and home, and the failed upload must
                // leave the owner aborted.
                Field field = thread.getClass().getDeclaredField("session");
                field.setAccessible(true);
                ClientSession worker = (ClientSession) field.get(thread);
                assertEquals("proxy.test", worker.getProxyHost());
                assertEquals("/", worker.getRootDir());
                assertEquals("/home/anna", worker.getHomeDir());
                assertTrue(owner.isAborted());
                received.get();
            }
        }
    }

    @Test
    void dataPortRangeSetInOrderAndHostPortOfTheWrongShapeRefused() throws Exception {
        FtpClient client = new FtpClient();
        // The minimum is set before the maximum. setHostPort refuses a value of three
        // comma-separated fields with FtpException.
        client.setDataPortMin(1024);
        client.setDataPortMax(1100);
        assertEquals(1024, client.getDataPortMin());
        assertEquals(1100, client.getDataPortMax());
        assertThrows(FtpException.class, () -> client.setHostPort("127,0,0"));
    }

    @Test
    void listenerSeesTheConnectionAndTheReply() throws Exception {
        List<String> events = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Integer> received = serve(server);
            ClientSession session = session(server);
            session.getClient().addTransferListener(new TransferListenerAdapter() {
                // Records the connecting event first and the reply second; the assertions after
                // the session closes check this order.
                public void onStart(ConnectingEvent event) {
                    events.add("connected " + event.getHost());
                }

                public void onResponse(ResponseEvent event) {
                    events.add("reply " + event.getResponse());
                }
            });
            assertThrows(FtpException.class, session::connect);
            session.logout();
            received.get();
        }
        assertEquals("connected 127.0.0.1", events.get(0));
        assertEquals("reply 220 test server ready", events.get(1));
    }

    @Test
    void listensOnTheFirstFreePortOfARangeAndAccepts() throws Exception {
        // The port held by taken lies at the bottom of the range, so listen must skip it and take
        // a higher port within first + 20.
        try (ServerSocket taken = new ServerSocket(0)) {
            int first = taken.getLocalPort();
            SocketTransport transport = new SocketTransport();
            transport.listen(first, first + 20, 2000);
            int port = transport.getServerSocket().getLocalPort();
            assertTrue(port > first && port <= first + 20);
            try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), port)) {
                // Accepts the peer, with 2000 ms limits, and sends one byte across to show the
                // streams are joined.
                transport.accept(2000, 2000);
                assertTrue(transport.isConnected());
                peer.getOutputStream().write(42);
                assertEquals(42, transport.getInputStream().read());
            }
            // Closing the transport also closes its server socket.
            transport.close();
            assertTrue(transport.getServerSocket().isClosed());
        }
    }

    /** The auto mode's choice of FtpClient: a text type would select ASCII, but it is compared with a hidden (empty) name. */
    @Test
    void autoModeChoosesTheTransferTypeByMimeType() throws Exception {
        // Confirms that the MIME map gives text/plain for a .txt name. The private
        // setPreserveTransferMode is then run for a text name and a binary name, and the test
        // checks that both leave transferType at 2.
        assertEquals("text/plain", new javax.activation.MimetypesFileTypeMap().getContentType("notes.txt"));
        java.lang.reflect.Method choose = FtpClient.class.getDeclaredMethod("setPreserveTransferMode");
        java.lang.reflect.Field type = FtpClient.class.getDeclaredField("transferType");
        choose.setAccessible(true);
        type.setAccessible(true);
        for (String name : new String[] {"notes.txt", "archive.bin"}) {
            FtpClient client = new FtpClient();
            client.fileName = name;
            choose.invoke(client);
            assertEquals(2, type.getInt(client), name);
        }
    }
}
