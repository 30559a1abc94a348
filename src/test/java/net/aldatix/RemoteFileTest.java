/*
 * Each test gets a fresh HttpServer on a free loopback port. Its one handler answers MKCOL,
 * DELETE, PROPFIND and PUT from the collections and files fields and logs every request into
 * requests. The tests drive RemoteFile against base, then read those fields to see which requests
 * it sent and what it stored; stop shuts the server down after every test. The session test uses
 * AbstractConnection directly and checks that forcing a new session replaces the HttpClient.
 */
package net.aldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs RemoteFile against a small WebDAV server on loopback that keeps its collections in memory. */
class RemoteFileTest {
    HttpServer server;
    String base;
    /**
     * Collection paths keep their trailing slash; start seeds "/dav/" as the only one.
     */
    final Set<String> collections = new HashSet<>();
    final Map<String, String> files = new HashMap<>();
    /**
     * Each entry holds the method, the path and the Authorization header, with null written when
     * no header was sent.
     */
    final List<String> requests = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        collections.add("/dav/");
        // Port 0 lets the system pick a free port, which base reads back once the server runs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            requests.add(method + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            int status;
            switch (method) {
                case "MKCOL":
                    // Set.add is false for a path already present, so a second MKCOL gets 405.
                    status = collections.add(path) ? 201 : 405;
                    break;
                case "DELETE":
                    status = collections.remove(path) ? 204 : 404;
                    break;
                case "PROPFIND":
                    status = collections.contains(path) || files.containsKey(path) ? 207 : 404;
                    break;
                case "PUT":
                    // Map.put returns the old content, so a new file answers 201 and an overwrite
                    // answers 204.
                    status = files.put(path, new String(exchange.getRequestBody().readAllBytes())) == null ? 201 : 204;
                    break;
                default:
                    status = 405;
            }
            byte[] body = status == 207 ? "<?xml version='1.0'?><multistatus xmlns='DAV:'/>".getBytes() : new byte[0];
            // A length of -1 tells HttpExchange that no body follows.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void nameParentAndPath() throws Exception {
        RemoteFile folder = new RemoteFile(base + "/dav/my%20folder/", "alice", "secret");
        assertEquals(base + "/dav/my%20folder/", folder.getPath());
        // The name is decoded (%20 becomes a space) and the trailing slash is dropped. getParent
        // gives only the path, while getParentFile gives a full URL with the same user.
        assertEquals("my folder", folder.getName());
        assertEquals("/dav/", folder.getParent());
        assertEquals(base + "/dav/", folder.getParentFile().getPath());
        assertEquals("alice", ((RemoteFile) folder.getParentFile()).getUserName());
        assertTrue(folder.compareTo(new RemoteFile(base + "/dav/z/", "alice", "secret")) < 0);
    }

    /** Like java.io.File's, only where there is none: an existing file keeps its content. */
    @Test
    void createNewFileMakesAFileOnlyWhereThereIsNone() throws Exception {
        RemoteFile file = new RemoteFile(base + "/dav/notes.txt", "alice", "secret");
        assertTrue(file.createNewFile());
        assertEquals("", files.get("/dav/notes.txt"));
        files.put("/dav/notes.txt", "kept");
        // The second call finds the file and sends no PUT, which the single PUT counted below
        // proves.
        assertFalse(file.createNewFile());
        assertEquals("kept", files.get("/dav/notes.txt"));
        assertEquals(1, requests.stream().filter(r -> r.startsWith("PUT")).count());
    }

    @Test
    void aForcedNewSessionClosesTheOldOnesConnection() throws Exception {
        AbstractConnection connection = new AbstractConnection() { };
        net.prirerix.ConnectionInfo info = new net.prirerix.ConnectionInfo("alice", "secret", "127.0.0.1", 80, "/dav/");
        net.prirerix.Session first = connection.openSession(info);
        net.prirerix.HostConnection host = first.getConnectionManager().getConnection(first.getHostEntry());
        java.net.http.HttpClient client = host.getClient();
        // Passing true forces a new session even for equal ConnectionInfo. The host connection
        // taken from the first session then holds a different HttpClient.
        assertTrue(connection.openSession(info, true) != first);
        assertTrue(host.getClient() != client);
    }

    @Test
    void makesAndDeletesACollection() throws Exception {
        RemoteFile folder = new RemoteFile(base + "/dav/new/", "alice", "secret");
        assertFalse(folder.exists());
        assertTrue(folder.mkdir());
        assertTrue(folder.exists());
        assertFalse(folder.mkdir());
        assertTrue(folder.delete());
        assertFalse(folder.delete());
        assertFalse(folder.exists());
        String credentials = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes());
        // The MKCOL is at index 1 because the exists() call above sent a PROPFIND first. The
        // header is Basic with the base64 of user:password.
        assertEquals("MKCOL /dav/new/ " + credentials, requests.get(1));
    }
}
