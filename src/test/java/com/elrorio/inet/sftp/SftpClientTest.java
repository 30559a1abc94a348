/*
 * Starts a real SFTP server program as a child process and hands its stdout and stdin to the
 * client as a channel, so the client speaks the protocol over pipes with no SSH layer underneath.
 * Each test works inside a JUnit temporary directory and checks results both through the client
 * and directly on the local disk, since server and test share one filesystem. The server field set
 * by start is what the after-each hook destroys, so every test calls start once. The version 4
 * client runs against gesftpserver; the version 3 client and the version mismatch test use
 * OpenSSH's server.
 */
package com.elrorio.inet.sftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.session.base.ChannelStreams;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.sftp.v4.SftpRandomAccessFile4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the clients against Debian's SFTP servers over process pipes. */
class SftpClientTest {
    /**
     * Absolute paths of the server executables; the tests need both installed at exactly these
     * locations.
     */
    static final String OPENSSH = "/usr/lib/openssh/sftp-server";
    static final String GESFTPSERVER = "/usr/libexec/gesftpserver";

    @TempDir
    Path dir;
    Process server;

    private ChannelStreams start(String program) throws Exception {
        // Server stderr is discarded so it never needs draining; the process's input stream is the
        // server's stdout, which the client reads, and its output stream is the server's stdin.
        server = new ProcessBuilder(program).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        return new ChannelStreams(server.getInputStream(), server.getOutputStream());
    }

    private SftpClient3 openssh() throws Exception {
        return new SftpClient3(start(OPENSSH), new SftpConfiguration());
    }

    @AfterEach
    void stop() {
        // Every test calls start before reaching here, so server is set.
        server.destroy();
    }

    private String path(String name) {
        // Builds the absolute path the server will see for a name in the temporary directory.
        return dir.resolve(name).toString();
    }

    @Test
    void listsAFolder() throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("a.txt"), "12345");
        SftpClient3 client = openssh();
        RemoteFile[] files = client.list(client.getFile(dir.toString()));
        TreeSet<String> names = new TreeSet<>();
        for (RemoteFile f : files) {
            // Each entry becomes "name/" for a directory or "name:length" for a file, so one set
            // comparison checks names, kinds and sizes; the TreeSet removes any dependence on
            // listing order.
            names.add(f.getName() + (f.isDirectory() ? "/" : ":" + f.length()));
            // Each entry's path must be the listed folder's path joined with the entry name.
            assertEquals(path(f.getName()), f.getPath());
        }
        // The expected set holds only the two created entries, so the listing must leave out "."
        // and "..".
        assertEquals(new TreeSet<>(Arrays.asList("a.txt:5", "sub/")), names);
    }

    @Test
    void writesAFileAndReadsItBack() throws Exception {
        SftpConfiguration configuration = new SftpConfiguration();
        // 4500 bytes is not a multiple of the configured 1000, so the data ends in a partial piece
        // of 500.
        configuration.setBlockSize(1000);
        SftpClient3 client = new SftpClient3(start(OPENSSH), configuration);
        byte[] data = new byte[4500];
        for (int i = 0; i < data.length; i++) {
            // The pattern has period 251, which does not divide 1000, so a block landing at the
            // wrong offset shows up as a mismatch.
            data[i] = (byte) (i % 251);
        }
        SftpFile file = (SftpFile) client.getFile(path("data.bin"));
        SftpRandomAccessFile out = new SftpRandomAccessFile(file, OpenMode.WRITE,
                new OpenOptions(OpenOptions.CREATE | OpenOptions.TRUNCATE));
        out.write(data, 0, data.length);
        out.close();
        // Read straight from disk after close, bypassing the client.
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("data.bin")));

        SftpRandomAccessFile in = new SftpRandomAccessFile(file, OpenMode.READ, new OpenOptions(0));
        // length reports the remote file's size, 4500, before any read.
        assertEquals(4500, in.length());
        in.seek(1000);
        byte[] back = new byte[4000];
        int total = 0;
        // Reads keep filling the buffer until one returns a non-positive count; from offset 1000
        // only 3500 of the 4000 requested bytes exist, so the loop ends at end of file.
        for (int n; (n = in.read(back, total, back.length - total)) > 0;) {
            total += n;
        }
        assertEquals(3500, total);
        // At end of file read returns -1, as InputStream does.
        assertEquals(-1, in.read(back, 0, 10));
        in.close();
        assertArrayEquals(Arrays.copyOfRange(data, 1000, 4500), Arrays.copyOf(back, 3500));
    }

    @Test
    void makesRenamesAndRemoves() throws Exception {
        SftpClient3 client = openssh();
        client.mkdir(path("made"), new SftpFileAttributes());
        assertTrue(Files.isDirectory(dir.resolve("made")));
        Files.writeString(dir.resolve("made/f"), "x");
        client.rename(path("made/f"), path("made/g"));
        assertTrue(Files.exists(dir.resolve("made/g")));
        client.remove(path("made/g"));
        assertFalse(Files.exists(dir.resolve("made/g")));
        client.rmdir(path("made"));
        assertFalse(Files.exists(dir.resolve("made")));
        // The server collapses "/./" and resolves links, so the answer is compared with toRealPath
        // rather than the plain temporary path.
        assertEquals(dir.toRealPath().toString(), client.realpath(dir + "/./"));
    }

    @Test
    void statsAndSetsAttributes() throws Exception {
        Files.writeString(dir.resolve("s.txt"), "abc");
        SftpClient3 client = openssh();
        SftpFileAttributes attrs = new SftpFileAttributes();
        // 0600 is octal; only the permission bits are compared below because the returned mode may
        // also carry file-type bits.
        attrs.setPermissions(0600);
        // The second argument is what must come back as the modify time.
        attrs.setTimes(1000000, 2000000);
        client.setStat(path("s.txt"), attrs);
        SftpFileAttributes stat = client.stat(path("s.txt"));
        assertEquals(3, stat.getSize());
        assertEquals(0600, stat.getPermissions() & 0777);
        assertEquals(2000000, stat.getModifyTime());
        assertFalse(stat.isDirectory());
        // lstat on the directory itself must report a directory.
        assertTrue(client.lstat(dir.toString()).isDirectory());
    }

    @Test
    void version4ClientAgainstGesftpserver() throws Exception {
        Files.writeString(dir.resolve("v4.txt"), "four");
        SftpClient4 client = new SftpClient4(start(GESFTPSERVER), new SftpConfiguration());
        // With the version 4 client, stat returns attributes that cast to the version 4 class,
        // which reports a FileType.
        SftpFileAttributes4 stat = (SftpFileAttributes4) client.stat(path("v4.txt"));
        assertEquals(FileType.REGULAR, stat.getType());
        assertEquals(4, stat.getSize());
        SftpFileAttributes4 dirAttrs = new SftpFileAttributes4();
        // Version 4 attributes carry an explicit type, set here for mkdir.
        dirAttrs.setType(FileType.DIRECTORY);
        client.mkdir(path("d4"), dirAttrs);
        RemoteFile[] files = client.list(client.getFile(dir.toString()));
        TreeSet<String> names = new TreeSet<>();
        for (RemoteFile f : files) {
            names.add(f.getName() + (f.isDirectory() ? "/" : ""));
        }
        assertEquals(new TreeSet<>(Arrays.asList("d4/", "v4.txt")), names);
        SftpRandomAccessFile4 file = new SftpRandomAccessFile4((SftpFile) client.getFile(path("v4.txt")),
                OpenMode.READ, new OpenOptions(0));
        byte[] back = new byte[10];
        // A 10-byte request on a 4-byte file returns the 4 bytes that exist.
        assertEquals(4, file.read(back, 0, 10));
        file.close();
    }

    @Test
    void version4ClientRefusesAServerThatAnswersVersion3() throws Exception {
        // OpenSSH's server answers with version 3, so the version 4 client's constructor fails
        // during the handshake and its message names the version received.
        SftpException e = assertThrows(SftpException.class, () -> new SftpClient4(start(OPENSSH), new SftpConfiguration()));
        assertTrue(e.getMessage().contains("3"));
    }

    @Test
    void missingFileComesBackAsSftpException() throws Exception {
        SftpClient3 client = openssh();
        SftpException e = assertThrows(SftpException.class, () -> client.stat(path("missing")));
        // Status 2 is the SFTP no-such-file code; the exception carries the server's status code.
        assertEquals(2, e.getStatus());
    }
}
