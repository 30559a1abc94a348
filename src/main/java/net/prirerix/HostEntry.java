/*
 * Holds the scheme, host and port that requests go to, plus an optional proxy. configureFrom
 * copies the target from a ConnectionInfo. getBaseUri turns it into the prefix that
 * HostConnection.resolve puts before a path, and HostConnection reads the proxy fields when it
 * builds its client.
 */
package net.prirerix;

/**
 * The host of a session, and the proxy that reaches it.
 */
public class HostEntry {
    /**
     * http with no port until configureFrom runs.
     */
    private String scheme = "http";
    private String host;
    /**
     * A port of zero or below is left out of the base URI.
     */
    private int port = -1;
    private String proxyHost;
    private int proxyPort;

    public void configureFrom(ConnectionInfo connection) {
        scheme = connection.getScheme();
        host = connection.getHost();
        port = connection.getPort();
    }

    /** The proxy. */
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public String getHost() {
        return host;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    /** scheme://host[:port] */
    public String getBaseUri() {
        return scheme + "://" + host + (port > 0 ? ":" + port : "");
    }
}
