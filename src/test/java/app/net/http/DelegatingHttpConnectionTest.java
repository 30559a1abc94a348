/*
 * Starts an HTTP server on a free loopback port that records the Authorization header and answers
 * with status 201, a custom header and a short body. An HttpMethod runs against it with preemptive
 * basic credentials; a DelegatingHttpConnection is then built over that request and must report
 * the status, method, headers, status line, URL and body of the request that already ran.
 */
package app.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import net.prirerix.ConnectionInfo;
import net.prirerix.HttpMethod;
import net.prirerix.HostCredentials;
import net.prirerix.HostEntry;
import net.prirerix.HostConnection;
import net.prirerix.SessionState;
import org.junit.jupiter.api.Test;

class DelegatingHttpConnectionTest {
    @Test
    void answersFromARequestThatRan() throws Exception {
        AtomicReference<String> authorization = new AtomicReference<>();
        // Port 0 lets the system choose a free port, read back below; backlog 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/thing", exchange -> {
            authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.getResponseHeaders().add("X-Test", "yes");
            byte[] body = "hello".getBytes();
            // The body length is sent, so the response has a Content-Length of 5.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            HostEntry entry = new HostEntry();
            entry.configureFrom(new ConnectionInfo(null, null, "127.0.0.1", port, "/"));
            SessionState state = new SessionState();
            // Credentials are keyed by a null realm and the host; with preemptive set, they go out
            // on the first request without a 401 challenge, which this server never sends.
            state.putCredentials(null, "127.0.0.1", new HostCredentials("alice", "secret"));
            state.setPreemptive(true);
            HttpMethod request = new HttpMethod("/thing");
            assertEquals(201, request.execute(state, new HostConnection(entry)));
            // Basic authentication is the Base64 of the user name and password joined by a colon.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes()), authorization.get());

            URL url = new URL("http://127.0.0.1:" + port + "/thing");
            DelegatingHttpConnection connection = new DelegatingHttpConnection(request, url);
            // The connection reports the status, method, headers and body that the finished
            // request got.
            assertEquals(201, connection.getResponseCode());
            assertEquals("GET", connection.getRequestMethod());
            // Looked up in lower case although the server sent "X-Test", so the header lookup must
            // ignore case.
            assertEquals("yes", connection.getHeaderField("x-test"));
            // As with HttpURLConnection, header field 0 is the status line; this one has no reason
            // phrase.
            assertEquals("HTTP/1.1 201", connection.getHeaderField(0));
            assertEquals(url, connection.getURL());
            assertEquals("hello", new String(connection.getInputStream().readAllBytes()));
        } finally {
            // Stops the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
