/*
 * Runs one HTTP exchange through the JDK HttpClient and keeps its outcome. execute checks that the
 * handler is on and that the request has not run yet. It then calls the validateCache and
 * addHeaders hooks and builds the request from the label, the handler name, getRequestBody and the
 * stored headers. After a blocking send it records status, status line and headers, marks the
 * request as run and calls writeToFile. From then on ensureModifiable throws until reset clears
 * the response. Request headers live in a Vector in insertion order; name lookups ignore case and
 * return the last match.
 */
package net.prirerix;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.prirerix.server.core.ActionSource;

/**
 * An HTTP request and its handler: the label (the path of the request), the method (the handler
 * name), the request headers, and once it has run, the response: status, headers and body. The
 * request runs through the JDK's HTTP client; the hooks let subclasses add headers before it and
 * take the body after it. Once it has run it can't be changed until reset.
 */
public class HttpMethod implements ConnectionDelegate {
    private String label;
    /**
     * When false, execute throws HandlerException before doing anything else.
     */
    private boolean enabled = true;
    private final Vector headers = new Vector();
    private InputStream inputStream;
    /**
     * Set only after a response arrives; a send that throws leaves it false, so the request can be
     * run again without reset.
     */
    private boolean executed;
    /**
     * True only when setInputStream is called after a run, e.g. from inside writeToFile.
     */
    private boolean cached;
    /**
     * -1 until a response arrives, and again after reset.
     */
    private int status = -1;
    private String statusLine;
    private Header[] responseHeaders = new Header[0];

    public HttpMethod() {
        this("/");
    }

    public HttpMethod(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** The method of the request. */
    public String getHandlerName() {
        // Subclasses override this to choose the method; execute sends the returned name as the
        // request method.
        return "GET";
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Throws once the request has run, until reset. */
    protected void ensureModifiable() {
        // execute calls this as well, so a second run without reset throws IllegalStateException.
        if (executed) {
            throw new IllegalStateException("the request " + label + " has run");
        }
    }

    /** Whether the request has run. */
    protected boolean hasRun() {
        return executed;
    }

    /** Forgets the response, so that the request can be changed and run again. */
    public void reset() {
        // Request headers and the enabled flag are kept, so the same request can be sent again as
        // it stands.
        executed = false;
        cached = false;
        inputStream = null;
        status = -1;
        statusLine = null;
        responseHeaders = new Header[0];
    }

    public void addHeader(String name, String value) {
        headers.addElement(new Header(name, value));
    }

    public void setHeader(String name, String value) {
        // Removing first leaves one header per name, so addHeaders can run again on a retried
        // request without adding duplicates.
        removeHeader(name);
        addHeader(name, value);
    }

    public void removeHeader(String name) {
        // Removes every header of that name, ignoring case.
        for (Iterator i = headers.iterator(); i.hasNext();) {
            if (((Header) i.next()).getName().equalsIgnoreCase(name)) {
                i.remove();
            }
        }
    }

    /** The request header of that name, or null. */
    public Header getHeader(String name) {
        // Copies the Vector to an array and searches it from the end, so the header of that name
        // that was added last is returned.
        return find((Header[]) headers.toArray(new Header[0]), name);
    }

    private static Header find(Header[] headers, String name) {
        // Searching backwards means that, of two headers with one name, the later one wins.
        for (int i = headers.length - 1; i >= 0; i--) {
            if (headers[i].getName().equalsIgnoreCase(name)) {
                return headers[i];
            }
        }
        return null;
    }

    /** Whether the body is served from a stored copy. */
    public boolean isCached() {
        return cached;
    }

    /** The body of the response. */
    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    /** Serves the body from this stream instead, such as a stored copy. */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        // Before a run executed is false, so the stream is not marked cached; after a run it is.
        cached = executed;
    }

    /** Sends the request to the host and reads the response. */
    public int execute(SessionState state, HostConnection host) throws IOException, HandlerException {
        if (!enabled) {
            throw new HandlerException("the handler of " + label + " is off");
        }
        // Throws IllegalStateException once the request has run. This check comes before the
        // hooks, so they never run twice for one response.
        ensureModifiable();
        // The cache hook runs before the credential headers are set, so addHeaders can overwrite
        // any Authorization or Proxy-Authorization header that the hook sets.
        validateCache(state, host);
        addHeaders(state, host);
        HttpRequest.Builder request = HttpRequest.newBuilder(host.resolve(label))
                .method(getHandlerName(), getRequestBody());
        // Headers are copied in insertion order; HttpRequest.Builder.header throws
        // IllegalArgumentException for names that the JDK restricts.
        for (Iterator i = headers.iterator(); i.hasNext();) {
            Header header = (Header) i.next();
            request.header(header.getName(), header.getValue());
        }
        HttpResponse response;
        try {
            // Blocks until the response headers arrive; the body stays an unread stream for
            // writeToFile or the caller.
            response = host.getClient().send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
        } catch (InterruptedException e) {
            // An interrupt is reported as an InterruptedIOException with the same message, so
            // callers only need to handle IOException.
            throw new InterruptedIOException(e.getMessage());
        }
        status = response.statusCode();
        // The client reports only HTTP/1.1 or HTTP/2, so e.g. a 404 over HTTP/1.1 reads "HTTP/1.1
        // 404".
        statusLine = (response.version() == java.net.http.HttpClient.Version.HTTP_2 ? "HTTP/2" : "HTTP/1.1") + " " + status;
        responseHeaders = toHeaders(response.headers());
        // Marked as run before writeToFile, so a setInputStream call from that hook flags the body
        // as cached.
        executed = true;
        inputStream = (InputStream) response.body();
        writeToFile(state, host);
        return status;
    }

    /** The body of the request; none unless a subclass sends one. */
    protected HttpRequest.BodyPublisher getRequestBody() {
        return HttpRequest.BodyPublishers.noBody();
    }

    private static Header[] toHeaders(HttpHeaders headers) {
        // Flattens the header map: a name with two values gives two Header objects, in the order
        // the client lists the values.
        Vector list = new Vector();
        for (Iterator i = headers.map().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            for (Iterator v = ((List) entry.getValue()).iterator(); v.hasNext();) {
                list.addElement(new Header((String) entry.getKey(), (String) v.next()));
            }
        }
        return (Header[]) list.toArray(new Header[0]);
    }

    /** Hook before the request: the default sends the credentials for the host if the state says so, and those for the proxy. */
    protected void addHeaders(SessionState state, ActionSource source) throws IOException, HandlerException {
        // The source must be a HostConnection, which execute always passes; credentials are looked
        // up by the connection's host name.
        Credentials target = state.getCredentials(((HostConnection) source).getHost());
        // Authorization is sent only when the state is preemptive and the host has credentials;
        // Proxy-Authorization is sent whenever proxy credentials are set.
        if (target != null && state.isPreemptive()) {
            setHeader("Authorization", basic(target));
        }
        if (state.getProxyCredentials() != null) {
            setHeader("Proxy-Authorization", basic(state.getProxyCredentials()));
        }
    }

    private static String basic(Credentials target) throws IOException {
        // user:password in UTF-8, then Base64, e.g. user u and password p give "Basic dTpw". A
        // HostCredentials domain becomes part of the user.
        String credentials = target.getUser() + ":" + target.getPassword();
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8"));
    }

    /** Hook before the request, for the headers of a cached copy. */
    protected void validateCache(SessionState state, ActionSource source) throws IOException, HandlerException {
    }

    /** Hook after the response, with its body in getInputStream(). */
    protected void writeToFile(SessionState state, ActionSource source) throws IOException, HandlerException {
    }

    public String getRequestMethod() {
        return getHandlerName();
    }

    public int getResponseCode() throws IOException {
        // -1 before a run and after reset.
        return status;
    }

    /** The JDK's client gives no reason phrase: null, as HttpURLConnection gives when there is none. */
    public String getResponseMessage() throws IOException {
        return null;
    }

    public Header[] getHeaders() {
        // Empty before a run; it holds one entry per value, not one per name.
        return responseHeaders;
    }

    public Object getStatusLine() {
        return statusLine;
    }

    public Header getResponseHeader(String headerName) {
        return find(responseHeaders, headerName);
    }
}
