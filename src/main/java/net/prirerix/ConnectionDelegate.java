/*
 * Gives read access to an HTTP exchange that has run, so callers can inspect its method, status,
 * headers and body through one interface.
 */
package net.prirerix;

import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP request that has run: its method, and the status, headers and body of its response.
 */
public interface ConnectionDelegate {
    InputStream getInputStream() throws IOException;

    String getRequestMethod();

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    Header[] getHeaders();

    /** The status line, such as "HTTP/1.1 200". */
    Object getStatusLine();

    /** The last response header of that name, or null. */
    Header getResponseHeader(String headerName);
}
