/*
 * Wraps one HostEntry and builds an HttpClient for it lazily, with redirects off and the entry's
 * proxy when one is set. HttpMethod.execute turns its label into a URI through resolve and sends
 * through getClient. close drops the client, so the next getClient builds a fresh one from the
 * entry's current settings. The synchronized methods make concurrent callers share one client per
 * connection.
 */
package net.prirerix;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;

import net.prirerix.server.core.ActionSource;

/**
 * The connection to one host, through the JDK's HTTP client.
 */
public class HostConnection implements ActionSource {
    private final HostEntry entry;
    private HttpClient client;

    public HostConnection(HostEntry entry) {
        this.entry = entry;
    }

    public String getHost() {
        return entry.getHost();
    }

    /** The URI of a path on this host. */
    public URI resolve(String path) {
        // Plain concatenation, so the path needs its leading slash; URI.create throws
        // IllegalArgumentException when the result is not a valid URI.
        return URI.create(entry.getBaseUri() + path);
    }

    public synchronized HttpClient getClient() {
        if (client == null) {
            // Redirects are never followed, so 3xx responses reach HttpMethod unchanged.
            HttpClient.Builder builder = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER);
            // The proxy is read only when the client is built; a later setProxy on the entry takes
            // effect after close.
            if (entry.getProxyHost() != null) {
                builder.proxy(ProxySelector.of(new InetSocketAddress(entry.getProxyHost(), entry.getProxyPort())));
            }
            client = builder.build();
        }
        return client;
    }

    /** Drops the client; the next request makes a new one. */
    public synchronized void close() throws IOException {
        client = null;
    }
}
