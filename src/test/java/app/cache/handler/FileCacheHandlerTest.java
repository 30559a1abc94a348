/*
 * Checks that FileCacheHandler copies a body from its input stream into a file with the given name
 * under the given folder, that its input stream afterwards serves the same bytes again, and that
 * it closes the source stream when copying fails and passes on the IOException.
 */
package app.cache.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.prirerix.HostEntry;
import net.prirerix.HostConnection;
import net.prirerix.SessionState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCacheHandlerTest {
    @TempDir
    Path dir;

    @Test
    void spoolsTheBodyToAFileAndServesItAgain() throws Exception {
        // The bytes cycle through all 256 values, so a lost, repeated or reordered byte changes
        // the content.
        byte[] body = new byte[25000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // The test does not create this folder, so the assertions pass only if writeToFile creates
        // it.
        Path folder = dir.resolve("cache");
        FileCacheHandler handler = new FileCacheHandler("/doc", folder.toString(), "doc.bin");
        handler.setInputStream(new ByteArrayInputStream(body));
        handler.writeToFile(new SessionState(), new HostConnection(new HostEntry()));
        assertArrayEquals(body, Files.readAllBytes(folder.resolve("doc.bin")));
        // Read after the copy, this stream must yield the whole body again, since the source
        // stream was consumed by the copy.
        assertArrayEquals(body, handler.getInputStream().readAllBytes());
        assertTrue(handler.getFile().getPath().startsWith(folder.toString()));
    }

    @Test
    void aFailedCopyClosesTheSource() throws Exception {
        // A one-element array, because the anonymous stream can set an element but cannot assign a
        // local variable.
        boolean[] closed = new boolean[1];
        FileCacheHandler handler = new FileCacheHandler("/doc", dir.toString(), "doc.bin");
        handler.setInputStream(new InputStream() {
            public int read() throws IOException {
                throw new IOException("read failed");
            }

            public void close() {
                closed[0] = true;
            }
        });
        // The first read already fails, so the copy fails before anything is written.
        assertThrows(IOException.class, () -> handler.writeToFile(new SessionState(), new HostConnection(new HostEntry())));
        assertTrue(closed[0]);
    }
}
