/*
 * Wraps one remote resource path with a host connection, turning each file operation into a single
 * WebDAV request through run. Queries go through propfind, which parses the response with
 * RemoteListParser. Every property getter issues its own depth-0 PROPFIND, so nothing is cached
 * between calls. Write operations report success as a 2xx status, and the overwrite flag, true by
 * default, shapes later PUT and MOVE requests.
 */
package net.aldatix;

import java.io.IOException;
import java.net.http.HttpRequest;
import java.util.List;

import app.net.http.UriPaths;
import net.prirerix.ConnectionInfo;
import net.prirerix.HttpMethod;
import net.prirerix.HandlerException;
import net.prirerix.HostConnection;
import net.prirerix.Session;

/**
 * One remote resource and the WebDAV requests on it (RFC 4918): PROPFIND for its existence,
 * properties and children, MKCOL, DELETE, MOVE and PUT. The properties and children come from
 * the listing that RemoteListParser reads, under the names directory, length, lastModified,
 * hidden, locked and location.
 */
class RemoteHandle extends AbstractConnection {
    private final ConnectionInfo connection;
    private final HostConnection host;
    private boolean overwrite = true;

    /**
     * The host connection comes from the session's connection manager. Each handle, including each
     * child made by listChildren, calls openSession in its constructor.
     */
    RemoteHandle(ConnectionInfo connection) throws IOException {
        this.connection = connection;
        Session session = openSession(connection);
        host = session.getConnectionManager().getConnection(session.getHostEntry());
    }

    /** A request with a method of its own. */
    private static class Request extends HttpMethod {
        private final String method;
        private final String body;

        Request(String method, String path, String body) {
            super(path);
            this.method = method;
            this.body = body;
        }

        public String getHandlerName() {
            return method;
        }

        protected HttpRequest.BodyPublisher getRequestBody() {
            return body == null ? super.getRequestBody() : HttpRequest.BodyPublishers.ofString(body);
        }
    }

    /** Runs a request on this resource with headers given as name, value, name, value... */
    private HttpMethod run(String method, String body, String... headers) throws IOException {
        // Every request targets this handle's own path. headers must have an even length, since an
        // odd count throws ArrayIndexOutOfBoundsException on the missing value.
        Request request = new Request(method, connection.getPath(), body);
        for (int i = 0; i < headers.length; i += 2) {
            request.addHeader(headers[i], headers[i + 1]);
        }
        // HandlerException is wrapped as IOException with its message and cause, so callers see a
        // single exception type.
        try {
            request.execute(session.getState(), host);
        } catch (HandlerException e) {
            throw new IOException(e.getMessage(), e);
        }
        return request;
    }

    private static boolean succeeded(HttpMethod request) throws IOException {
        int status = request.getResponseCode();
        // The body is closed because only the status is needed.
        request.getInputStream().close();
        return status >= 200 && status < 300;
    }

    /** The listing of the resource (depth 0) or of it and its children (depth 1); null when it is missing. */
    private List propfind(int depth) throws IOException {
        HttpMethod request = run("PROPFIND", null, "Depth", String.valueOf(depth));
        // 404 means the resource is missing and gives null; any other status that is not accepted
        // below throws with its code.
        if (request.getResponseCode() == 404) {
            request.getInputStream().close();
            return null;
        }
        // 207 Multi-Status is the usual WebDAV answer, and 200 is accepted too.
        if (request.getResponseCode() != 207 && request.getResponseCode() != 200) {
            request.getInputStream().close();
            throw new IOException("PROPFIND " + connection.getPath() + ": " + request.getResponseCode());
        }
        // On success the body is handed to the parser unread, and parse consumes it.
        return new RemoteListParser().parse(request.getInputStream());
    }

    private String property(String name) throws IOException {
        List entries = propfind(0);
        // Depth 0 lists only the resource itself, so its entry comes first. An empty listing or a
        // missing resource gives null.
        return entries == null || entries.isEmpty() ? null : ((RemoteEntry) entries.get(0)).get(name);
    }

    boolean exists() throws IOException {
        return propfind(0) != null;
    }

    boolean isDirectory() throws IOException {
        // A boolean property is true only for the exact string true; a missing one counts as
        // false.
        return "true".equals(property("directory"));
    }

    boolean isHidden() throws IOException {
        return "true".equals(property("hidden"));
    }

    boolean isLocked() throws IOException {
        return "true".equals(property("locked"));
    }

    long getLastModified() throws IOException {
        String value = property("lastModified");
        // A missing value gives 0, and a value that is not a number throws NumberFormatException.
        return value == null ? 0L : Long.parseLong(value);
    }

    long getContentLength() throws IOException {
        String value = property("length");
        return value == null ? 0L : Long.parseLong(value);
    }

    /** The resources in this collection; null when it is missing. */
    RemoteHandle[] listChildren() throws IOException {
        // Depth 1 lists the collection itself as well as its children.
        List entries = propfind(1);
        if (entries == null) {
            return null;
        }
        List children = new java.util.ArrayList();
        for (int i = 0; i < entries.size(); i++) {
            String location = ((RemoteEntry) entries.get(i)).get("location");
            // Entries without a location are skipped, and so is the one whose location equals this
            // path exactly, which is the collection itself.
            if (location != null && !location.equals(connection.getPath())) {
                // connection.at keeps the host and credentials but takes the child's location as
                // its path.
                children.add(new RemoteHandle(connection.at(location)));
            }
        }
        return (RemoteHandle[]) children.toArray(new RemoteHandle[0]);
    }

    String getName() throws IOException {
        return UriPaths.decode(UriPaths.extractName(connection.getPath()));
    }

    ConnectionInfo getLocation() {
        return connection;
    }

    void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    boolean putContent(String content) throws IOException {
        // With overwrite off, If-None-Match: * asks the server to refuse the PUT when the resource
        // already exists. The server then answers with a status outside 2xx, which gives false.
        return succeeded(overwrite ? run("PUT", content) : run("PUT", content, "If-None-Match", "*"));
    }

    boolean delete() throws IOException {
        return succeeded(run("DELETE", null));
    }

    boolean makeDirectory() throws IOException {
        return succeeded(run("MKCOL", null));
    }

    boolean moveTo(String destination) throws IOException {
        // Overwrite T or F tells the server whether an existing destination may be replaced.
        // destination goes into the Destination header as given.
        return succeeded(run("MOVE", null, "Destination", destination, "Overwrite", overwrite ? "T" : "F"));
    }
}
