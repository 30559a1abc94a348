/*
 * Adapts a response already held by a ConnectionDelegate to the HttpURLConnection API, so callers
 * can read the status, headers and body through the standard interface. The response code,
 * message, request method, body stream and headers are fetched from the delegate on each call.
 * Only the URL is kept locally. Every other accessor and mutator logs a debug message and throws a
 * RuntimeException, so connect, the setters and getOutputStream fail at once. Log and exception
 * texts come from a static table built once at class load by two helpers that XOR the characters
 * of each entry.
 */
package app.net.http;

import net.prirerix.ConnectionDelegate;
import net.prirerix.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;

/**
 * Read-only HttpURLConnection view over an already executed request.
 * Response data comes from the delegate; everything else is unsupported and throws.
 */
public class DelegatingHttpConnection extends HttpURLConnection {

    /**
     * decodeString and xorChars are static methods, so they can run here even though the string
     * table further down is initialised later in textual order.
     */
    private static final Logger log = LoggerFactory.getLogger(decodeString(xorChars("")));

    /**
     * Source of every value this view returns except the URL. Only the public constructor sets it,
     * and it is never reassigned here.
     */
    private ConnectionDelegate delegate;
    /**
     * Shadows the superclass's protected url field. It holds the same reference passed to super,
     * and getURL returns it.
     */
    private URL url;

    /**
     * The delegate must already hold the executed response, since no method here starts or sends a
     * request.
     */
    public DelegatingHttpConnection(ConnectionDelegate is, URL url) {

        super(url);

        delegate = is;
        this.url = url;
    }
    protected DelegatingHttpConnection(URL url)
    {
        super(url);
        // Any subclass using this constructor always gets a RuntimeException right after
        // super(url), so a working view can only be built with a delegate.
        throw new RuntimeException(encodedStrings[6]);
    }

    public InputStream getInputStream() throws IOException {
        log.debug(encodedStrings[0]);
        // Returns whatever stream the delegate supplies, and any IOException from the delegate
        // passes straight through to the caller.
        return delegate.getInputStream();
    }

    public InputStream getErrorStream() {
        log.debug(encodedStrings[27]);
        // Callers that probe the error stream after a failing status get a RuntimeException here,
        // not a null or a stream.
        throw new RuntimeException(encodedStrings[4]);
    }

    public void disconnect() {
        log.debug(encodedStrings[10]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public void connect() throws IOException {
        log.debug(encodedStrings[23]);
        // Code that calls connect before reading must skip that call when given this view, because
        // it is already connected in effect.
        throw new RuntimeException(encodedStrings[2]);
    }

    public boolean usingProxy() {
        log.debug(encodedStrings[20]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public String getRequestMethod() {
        log.debug(encodedStrings[28]);
        return delegate.getRequestMethod();
    }

    public int getResponseCode() throws IOException {
        log.debug(encodedStrings[32]);
        // The status code and message are taken as the delegate reports them, and no status line
        // is parsed here.
        return delegate.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        log.debug(encodedStrings[12]);
        return delegate.getResponseMessage();
    }

    public String getHeaderField(String header) {
        int mode = Flags.mode;
        log.debug(encodedStrings[24]);
        Header[] headers = delegate.getHeaders();
        // searched from the last header backwards, so the last occurrence wins
        for (int i = headers.length - 1; i >= 0; i--) {
            String name = headers[i].getName();
            if (mode != 0) {
                return name;
            }
            // Names compare without regard to case. With headers [Set: 1, set: 2], asking for
            // "SET" in mode 0 returns 2, because the scan meets the later entry first.
            if (name.equalsIgnoreCase(header)) {
                return headers[i].getValue();
            }
            if (mode != 0) {
                return null;
            }
        }
        // Null is returned when nothing matches or the delegate has no headers, the same answer
        // callers get for an absent field from the standard class.
        return null;
    }

    public String getHeaderFieldKey(int position) {

        log.debug(encodedStrings[15]);

        // position 0 is the status line, headers start at 1
        if (position == 0) {
            // There is no key for the status line, so index 0 yields null, while getHeaderField(0)
            // yields the line itself.
            return null;
        }

        Header[] headers = delegate.getHeaders();

        if (Flags.mode == 0) {
            if (position < 0)
            {
              return null;
            }
        }
        // Index n maps to headers[n - 1]. With three headers, position 1 gives the first name,
        // position 3 gives the last, and position 4 returns null.
        if (position <= headers.length) {
            return headers[position - 1].getName();
        } else {
            return null;
        }
    }

    public String getHeaderField(int i) {
        log.debug(encodedStrings[29]);

        // position 0 is the status line, headers start at 1
        if (i == 0) {
            // Index 0 returns the text of the delegate's status line, which pairs with the null
            // key that getHeaderFieldKey returns for the same index.
            return delegate.getStatusLine().toString();
        }

        Header[] headers = delegate.getHeaders();

        if (Flags.mode == 0) {
            if (i < 0)
            {
                return null;
            }
        }
        if (i <= headers.length) {
            // This uses the same one-based mapping as getHeaderFieldKey, so a key and a value read
            // at the same index belong to one header.
            return headers[i - 1].getValue();
        } else {
            return null;
        }
    }

    public URL getURL() {
        log.debug(encodedStrings[35]);
        return url;
    }

    /**
     * Calls that would change or start the request throw with table entry 2. Queries and
     * disconnect throw with entry 4, and the protected constructor uses entry 6.
     */
    public void setInstanceFollowRedirects(boolean b) {
        log.debug(encodedStrings[9]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public boolean getInstanceFollowRedirects() {
        log.debug(encodedStrings[25]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public void setRequestMethod(String question) throws ProtocolException {
        log.debug(encodedStrings[33]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public Permission getPermission() throws IOException {
        log.debug(encodedStrings[34]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public Object getContent() throws IOException {
        log.debug(encodedStrings[18]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public Object getContent(Class[] classs) throws IOException {
        log.debug(encodedStrings[7]);
        throw new RuntimeException(encodedStrings[4]);
    }

    /**
     * No output stream exists, so a request body can never be written through this view.
     */
    public OutputStream getOutputStream() throws IOException {
        log.debug(encodedStrings[13]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public void setDoInput(boolean b) {
        log.debug(encodedStrings[5]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public boolean getDoInput() {
        log.debug(encodedStrings[8]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public void setDoOutput(boolean b) {
        log.debug(encodedStrings[22]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public boolean getDoOutput() {
        log.debug(encodedStrings[31]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public void setAllowUserInteraction(boolean b) {
        log.debug(encodedStrings[1]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public boolean getAllowUserInteraction() {
        log.debug(encodedStrings[30]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public void setUseCaches(boolean b) {
        log.debug(encodedStrings[17]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public boolean getUseCaches() {
        log.debug(encodedStrings[19]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public void setIfModifiedSince(long l) {
        log.debug(encodedStrings[16]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public long getIfModifiedSince() {
        log.debug(encodedStrings[26]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public boolean getDefaultUseCaches() {
        log.debug(encodedStrings[21]);
        throw new RuntimeException(encodedStrings[4]);
    }

    public void setDefaultUseCaches(boolean b) {
        log.debug(encodedStrings[11]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public void setRequestProperty(String s, String s1) {
        log.debug(encodedStrings[14]);
        throw new RuntimeException(encodedStrings[2]);
    }

    public String getRequestProperty(String s) {
        log.debug(encodedStrings[3]);
        throw new RuntimeException(encodedStrings[4]);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so callers need no try
     * block. The message is carried over, but the cause is not attached.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


    /**
     * Holds thirty-six entries, indexed 0 to 35 by the log and exception calls above. Each entry
     * is decoded and interned once during class initialisation.
     */
    private static final String[] encodedStrings = new String[]{
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    // single-character strings get an extra XOR before decoding
    private static char[] xorChars(String jumbled) {
        // toCharArray returns a new array, so the in-place XOR here and in decodeString never
        // alters the argument string.
        char[] s = jumbled.toCharArray();
        if (s.length == 1) {
            // For a one-character entry this stacks on the 0x7F that decodeString applies at index
            // 0, for a combined mask of 0x7F ^ 0x11 = 0x6E.
            s[0] ^= 0x11;
        }
        return s;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] encoded) {
        char key = 0;
        for (int i = 0, len = encoded.length; i < len; i++) {
            key = encoded[i];
            // The mask depends on position modulo 5. For example, index 7 gives 7 % 5 = 2 and is
            // XORed with 0x39, while index 9 gives 4, falls to the default and gets 0x11.
            switch (i % 5) {
                case 0:
                    key ^= 0x7F;
                    break;
                case 1:
                    key ^= 0x64;
                    break;
                case 2:
                    key ^= 0x39;
                    break;
                case 3:
                    key ^= 0x7C;
                    break;
                default:
                    key ^= 0x11;
                    break;
            }
            encoded[i] = key;
        }
        // Interning makes equal decoded texts share one String instance across the table and the
        // logger name.
        return new String(encoded).intern();
    }

}
