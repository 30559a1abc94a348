/*
 * Wraps an InputStream and hands its bytes out through a reusable buffer of at most 4096 bytes,
 * either by decoding chunked transfer coding (hex length lines, chunk data, trailer lines) or by
 * passing raw bytes through, capped by an optional byte limit. Both read methods serve bytes from
 * the buffer between pos and chunkSize and call fillChunk when it is used up. fillChunk parses
 * length lines through readLine, keeps chunkRemaining across refills and sets atEnd at the final
 * chunk or at end of input. close drains the rest of the body and never closes the wrapped stream.
 */
package net.prirerix;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * This stream decorator converts a chunked input stream to
 * a normal input stream.
 *
 * The stream decorator is also useful to read a stream with limited length.
 *
 */
public class ChunkedInputStream extends InputStream {
    public static final Logger log = LoggerFactory.getLogger(ChunkedInputStream.class);
    private boolean closed = false;
    private boolean chunked = false;
    private boolean atEnd = false;
    private byte[] buffer = null;
    /**
     * Bytes currently held in buffer; pos is the next unread index, so pos equal to chunkSize
     * means a refill is needed, and -1 marks a failed length line.
     */
    private int chunkSize = 0;
    /**
     * Bytes of the current chunk not yet copied into buffer; a chunk larger than 4096 bytes spans
     * several refills.
     */
    private int chunkRemaining = 0;
    private int pos = 0;
    private int totalBytes = 0;
    /**
     * Negative means no limit; it is compared with totalBytes, which only grows on the unchunked
     * path.
     */
    private int maxBytes = -1;
    private InputStream in = null;
    
    /**
     * Built once at class load; entries serve as log text, exception messages and the header names
     * the second constructor looks up.
     */
    private static final String[] strings = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };

    /**
     * Read until EOF during close and atEnd is not reached.
     */
    public ChunkedInputStream(InputStream in, boolean chunked, int maxLen) {
        this.log.debug(strings[1]);
        if (in == null)
            throw new NullPointerException(strings[2]);
        closed = false;
        totalBytes = 0;
        this.chunked = chunked;
        // A negative maxLen reads until end of input, and zero makes fillChunk report end at once.
        maxBytes = maxLen;
        this.in = in;
    }

    public ChunkedInputStream(InputStream in, ConnectionDelegate proxy) {
        log.debug(strings[13]);
        if (in == null)
            throw new NullPointerException(strings[2]);
        if (proxy == null)
            throw new NullPointerException(strings[11]);
        closed = false;
        totalBytes = 0;
        // When the first header exists and its lowercased value contains strings[15], decoding
        // turns on; in either branch the second header is then fetched as the byte limit.
        Header te = proxy.getResponseHeader(strings[12]);
        if (null != te) {
            String val = te.getValue();
            if (val.toLowerCase().indexOf(strings[15]) != -1)
                chunked = true;
            te = proxy.getResponseHeader(strings[14]);
        } else
            te = proxy.getResponseHeader(strings[14]);
        if (null != te) {
            try {
                // An unparsable value is ignored, leaving maxBytes at -1, so no limit applies.
                maxBytes = Integer.parseInt(te.getValue());
            } catch (NumberFormatException e) {
            }
        }
        this.in = in;
    }

    /**
     * @see java.io.InputStream#close()
     */
    public void close()
            throws IOException {
        this.log.debug(strings[4]);
        if (closed)
            return;
        // Draining leaves the wrapped stream at the end of this body; unchunked input with no
        // positive limit is not drained.
        try {
            if (chunked) {
                while (!atEnd && read() >= 0) ;
            } else {
                if (maxBytes > 0) {
                    while (totalBytes < maxBytes && read() >= 0) ;
                }
            }
        } finally {
            // Set in finally, so a drain that throws still leaves the stream closed.
            closed = true;
        }
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        this.log.debug(strings[5]);
        int avail = chunkSize - pos;
        // A refill that still yields nothing, such as a zero-length raw read, ends the call with
        // -1.
        if (avail == 0) {
            if (!fillChunk())
                return -1;
            avail = chunkSize - pos;
            if (avail == 0)
                return -1;
        }
        if (avail < 0)
            return -1;
        // Copies only what remains of the buffer, so a large request can get fewer bytes than
        // asked for.
        if (avail > length)
            avail = length;
        System.arraycopy(this.buffer, pos, buffer, offset, avail);
        pos += avail;
        return avail;
    }

    /**
     * @see java.io.InputStream#read()
     */
    public int read()
            throws IOException {
        this.log.debug(strings[3]);
        if (pos == chunkSize) {
            if (!fillChunk())
                return -1;
        }
        return buffer[pos++] & 0xff;
    }

    private boolean fillChunk()
            throws IOException {
        this.log.debug(strings[10]);
        if (closed)
            return false;
        if (atEnd)
            return false;
        // Once the limit is reached no more bytes are fetched; for a limit of 0 this holds from
        // the start.
        if (maxBytes >= 0) {
            if (totalBytes >= maxBytes)
                return false;
        }
        pos = 0;
        if (chunked) {
            if (chunkRemaining == 0) {
                String len = null;
                try {
                    len = readLine();
                    if (len == null)
                        throw new NumberFormatException(strings[8]);
                    // Extensions after ';' are cut off and the rest is parsed as hex: "1a;x" gives
                    // 26.
                    chunkRemaining = Integer.parseInt((len.indexOf(';') < 0 ? len : len.substring(0, len.indexOf(';'))).trim(), 16);
                    if (chunkRemaining < 0)
                        throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    // A bad or missing length line leaves the stream ended and closed, so
                    // fillChunk returns false from then on.
                    chunkRemaining = 0;
                    chunkSize = -1;
                    chunked = false;
                    atEnd = true;
                    closed = true;
                    throw new IOException(e.getMessage());
                }
                // A zero length marks the last chunk; trailer lines are skipped up to the blank
                // line.
                if (chunkRemaining == 0) {
                    chunkSize = 0;
                    len = readLine();
                    while (len != null && !len.equals(""))
                        len = readLine();
                    atEnd = true;
                    return false;
                }
            }
            // A 10000-byte chunk loads as 4096, 4096 and then 1808 bytes over three refills.
            chunkSize = Math.min(chunkRemaining, 1024 * 4);
            if ((buffer == null) || (chunkSize > buffer.length))
                buffer = new byte[chunkSize];
            int offset = 0;
            // The loop repeats partial reads until the whole slice is in, and ending early counts
            // as an error.
            while (offset < chunkSize) {
                int result = 0;
                try {
                    result = in.read(buffer, offset, chunkSize - offset);
                } catch (Throwable t) {
                    log.error(strings[9], t);
                    throw new IOException();
                }
                if (result < 0)
                    throw new IOException(strings[7]);
                offset += result;
            }
            chunkRemaining -= chunkSize;
            // Consumes the line break that follows the chunk data, so the next refill starts on a
            // length line.
            if (chunkRemaining == 0)
                readLine();
            return true;
        }
        try {
            if (buffer == null)
                buffer = new byte[1024 * 4];
            // Never asks past the limit: with maxBytes 10000 and totalBytes 8192, it asks for
            // min(4096, 1808) = 1808 bytes.
            chunkSize = in.read(buffer, 0, maxBytes >= 0 ? Math.min(buffer.length, maxBytes - totalBytes) : buffer.length);
            if (chunkSize < 0) {
                chunkSize = 0;
                atEnd = true;
                return false;
            }
            totalBytes += chunkSize;
            return true;
        } catch (Throwable t) {
            log.error(strings[6],
                    t);
            throw new IOException(t.getMessage());
        }
    }

    private String readLine()
            throws IOException {
        this.log.debug(strings[0]);
        StringBuffer buf = new StringBuffer();
        int ch;
        // Each byte becomes one char; carriage returns are dropped and a line feed ends the line.
        for (; ; ) {
            ch = in.read();
            if (ch < 0) {
                // Null only when input ends before any byte; a last line without a line feed is
                // still returned.
                if (buf.length() == 0)
                    return null;
                break;
            }
            if (ch == 13)
                continue;
            if (ch == 10)
                break;
            buf.append((char) ch);
        }
        return buf.toString();
    }

    // Decodes the entries of the string table.
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (100 ^ chars[0]);
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // Each char is XORed with a value picked by its index modulo 5, so the key repeats every
        // five positions.
        for (int i = 0, m = Math.max(chars.length, i); i < m; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 98 : (i % 5 == 1) ? 61 : ((i % 5 == 2) ? 15 : ((i % 5 == 3) ? 33 : 100))));
        }
        return new String (chars).intern();
    }
}
