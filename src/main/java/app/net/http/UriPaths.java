/*
 * Static helpers that cut the last segment from a slash-separated path and decode percent escapes,
 * turning a bad escape into ParseError.
 */
package app.net.http;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import net.prirerix.ParseError;

/**
 * Helpers for the paths of URIs.
 */
public final class UriPaths {
    private UriPaths() {
    }

    /** The last segment of a path, without a trailing slash. */
    public static String extractName(String path) {
        // One trailing slash is dropped first, but "/" itself is kept. So "/a/b/" gives "b", "/"
        // gives "", and "name" with no slash is returned whole.
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** Decodes the %XX escapes of a path as UTF-8. */
    public static String decode(String escaped) throws ParseError {
        try {
            // Plus signs are escaped to %2B first because URLDecoder would turn them into spaces;
            // "a+b%20c" decodes to "a+b c".
            return URLDecoder.decode(escaped.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // URLDecoder rejects a malformed escape such as a trailing "%" with
            // IllegalArgumentException; only its message is carried into ParseError.
            throw new ParseError(e.getMessage());
        }
    }
}
