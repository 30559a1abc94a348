/*
 * Describes a remote location built either from a whole URL or from a separate host, port and
 * path; an empty path becomes "/". It derives URI strings and splits the user name into user and
 * domain. at makes other locations on the same host with the same credentials.
 */
package net.prirerix;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Where a remote resource is: scheme, host, port and path, with the credentials for it. A user
 * name "domain\\user" carries its domain.
 */
public class ConnectionInfo {
    protected final String user;
    protected final String password;
    private final String scheme;
    private final String host;
    private final int port;
    private final String path;

    /** With host null, path is a whole URL. */
    public ConnectionInfo(String user, String password, String host, int port, String path) throws ParseError {
        this.user = user;
        this.password = password;
        // A null host selects URL mode: scheme, host, port and raw path come from parsing path
        // with java.net.URI.
        if (host == null) {
            try {
                URI uri = new URI(path);
                // A URL without a host, such as a bare relative path, is refused.
                if (uri.getHost() == null) {
                    throw new ParseError("no host in " + path);
                }
                this.scheme = uri.getScheme();
                this.host = uri.getHost();
                // getPort gives -1 when the URL has no port, and getUri then leaves the port out
                // because it prints only positive ports.
                this.port = uri.getPort();
                // The raw path keeps percent-escapes as written.
                this.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            } catch (URISyntaxException e) {
                throw new ParseError(e.getMessage());
            }
        } else {
            // getDefaultScheme is called from the constructor, so an override runs before the
            // subclass's own fields are set and must not rely on them.
            this.scheme = getDefaultScheme();
            this.host = host;
            this.port = port;
            this.path = path == null || path.isEmpty() ? "/" : path;
        }
    }

    /** The same host and credentials, at another path. */
    public ConnectionInfo at(String otherPath) throws ParseError {
        // Passing the host selects the non-URL branch, so otherPath is taken as a path and the
        // scheme comes from getDefaultScheme.
        return new ConnectionInfo(user, password, host, port, otherPath);
    }

    protected String getDefaultScheme() {
        return "http";
    }

    public String getScheme() {
        return scheme;
    }

    public String getUri() throws ParseError {
        return scheme + "://" + host + (port > 0 ? ":" + port : "") + path;
    }

    public String getUser() {
        return user == null || user.indexOf('\\') < 0 ? user : user.substring(user.indexOf('\\') + 1);
    }

    public String getPassword() {
        return password;
    }

    /** The domain of the user name, or null. */
    public String getDomain() {
        return user == null || user.indexOf('\\') < 0 ? null : user.substring(0, user.indexOf('\\'));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    /** The URI without the credentials. */
    public String toDisplayString() {
        return scheme + "://" + host + (port > 0 ? ":" + port : "") + path;
    }
}
