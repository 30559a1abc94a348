/*
 * Feeds ChunkedInputStream raw bytes in two modes: chunked (true, no length) and length-limited
 * (false with a byte count). It checks that the stream reads no further than its body from the
 * wrapped stream.
 */
package net.prirerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

class ChunkedInputStreamTest {
    private static String readByBytes(InputStream in) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c; (c = in.read()) >= 0;) {
            text.append((char) c);
        }
        return text.toString();
    }

    @Test
    void chunkedBodyIsDecodedAndStopsAtTheLastChunk() throws Exception {
        ByteArrayInputStream wire = new ByteArrayInputStream(
                "5\r\nhello\r\n6;name=value\r\n world\r\n0\r\nTrailer: x\r\n\r\nNEXT".getBytes());
        ChunkedInputStream in = new ChunkedInputStream(wire, true, -1);
        assertEquals("hello world", new String(in.readAllBytes()));
        in.close();
        assertEquals("NEXT", new String(wire.readAllBytes()));
        // zz is not a hex size, so reading fails with IOException.
        ChunkedInputStream broken = new ChunkedInputStream(new ByteArrayInputStream("5\r\nhello\r\nzz\r\n".getBytes()), true, -1);
        assertThrows(java.io.IOException.class, broken::readAllBytes);
    }

    @Test
    void lengthLimitedBodyStopsAtItsLimit() throws Exception {
        ByteArrayInputStream wire = new ByteArrayInputStream("abcdefghijklmnopqrst".getBytes());
        assertEquals("abcdef", readByBytes(new ChunkedInputStream(wire, false, 6)));
        assertEquals("ghijklmnopqrst", new String(wire.readAllBytes()));
        ByteArrayInputStream shortWire = new ByteArrayInputStream("xyz".getBytes());
        // A limit of 10 over 3 bytes ends at end of stream with no error.
        assertEquals("xyz", readByBytes(new ChunkedInputStream(shortWire, false, 10)));
    }
}
