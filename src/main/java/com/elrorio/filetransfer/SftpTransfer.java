/*
 * Implements the FileTransfer operations with an SFTP client over an SSH channel. open tries a
 * version-4 client, then a fresh version-3 connection when that throws SftpException, and records
 * the absolute starting folder in dir. Every path goes through resolve, so relative paths are
 * taken against dir, which only cd changes. The streams from read and write each wrap one open
 * remote file and must be closed to release it.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.session.base.ChannelStreams;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.sftp.v4.SftpRandomAccessFile4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import com.elrorio.inet.ssh.SshSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * The transfers over SFTP on an SSH session (SshSession.openSftp): version 4 of the protocol, or 3
 * where the server speaks 3. Every host key is taken as it is.
 */
public class SftpTransfer extends FileTransfer {
    /** When set, opens the SFTP server's streams in place of SSH: the tests' pipes to a local server. */
    static Callable streams;

    private final String keyFile;
    private final String passphrase;
    private ChannelStreams channel;
    private SftpClient3 client;
    private String dir;
    private String eol;

    public SftpTransfer() {
        this(null, null);
    }

    /** With a key file (ssh.com format) and its passphrase, the key authenticates in place of the password. */
    public SftpTransfer(String keyFile, String passphrase) {
        this.keyFile = keyFile;
        this.passphrase = passphrase;
        port = 22;
    }

    /** Sets the line ending that text-mode uploads give each line. */
    public void setLineEnding(String eol) {
        this.eol = eol;
    }

    protected void open() throws Exception {
        try {
            client = connect(SftpClient4.VERSION);
        } catch (SftpException e) {
            // connect opens a new channel on each call, so the version-3 attempt runs on a fresh
            // channel, not the one the version-4 attempt used.
            client = connect(SftpClient3.VERSION);
        }
        // realpath of "." gives the absolute login folder, the base that resolve joins relative
        // paths to.
        dir = client.realpath(".");
    }

    private SftpClient3 connect(int version) throws Exception {
        // The test hook wins over SSH; otherwise every host key is accepted and timeout is cut to
        // int.
        channel = streams != null ? (ChannelStreams) streams.call()
                : SshSession.openSftp(host, port, user, password, keyFile, passphrase, (address, key) -> true,
                        (int) timeout);
        SftpConfiguration configuration = new SftpConfiguration();
        if (encoding != null) {
            configuration.setCharset(encoding);
        }
        try {
            return version == SftpClient4.VERSION ? new SftpClient4(channel, configuration)
                    : new SftpClient3(channel, configuration);
        } catch (IOException e) {
            // A client that fails to start must not leave the channel open; close releases it
            // before the error goes on.
            close();
            throw e;
        }
    }

    protected void close() throws IOException {
        // Cleared first, so isConnected is false even if closing a stream throws; channel is
        // nulled only after both streams closed.
        client = null;
        if (channel != null) {
            channel.getOutputStream().close();
            channel.getInputStream().close();
            channel = null;
        }
    }

    public boolean isConnected() {
        return client != null;
    }

    private String resolve(String path) {
        // An absolute path such as /tmp/a stays as it is; a relative one such as docs becomes
        // join(dir, "docs").
        return path.startsWith("/") ? path : join(dir, path);
    }

    protected void cd(String path) throws Exception {
        // realpath lets the server canonicalize forms such as ".." before the stat check; dir
        // changes only after both succeed, so a failed cd keeps the current folder.
        String target = client.realpath(resolve(path));
        if (!client.stat(target).isDirectory()) {
            throw new SftpException(target + " is not a folder");
        }
        dir = target;
    }

    protected String pwd() {
        return dir;
    }

    protected Vector list(String path) throws Exception {
        Vector entries = new Vector();
        RemoteFile[] files = client.list(client.getFile(resolve(path)));
        for (int i = 0; i < files.length; i++) {
            SftpFileAttributes attributes = ((SftpFile) files[i]).getAttributes();
            // Entries keep the caller's path unresolved; the modify time is scaled from seconds to
            // milliseconds, 60 becoming 60000.
            entries.addElement(new Entry(path, files[i].getName(), attributes.isDirectory(), attributes.getSize(),
                    attributes.getModifyTime() * 1000));
        }
        return entries;
    }

    protected long size(String path) throws Exception {
        return client.stat(resolve(path)).getSize();
    }

    private SftpRandomAccessFile open(String path, OpenMode mode, int options) throws SftpException {
        SftpFile file = (SftpFile) client.getFile(resolve(path));
        // Text mode adds the TEXT flag to the caller's options; a version-4 client gets the
        // version-4 file class.
        OpenOptions openOptions = new OpenOptions(options | (textMode ? OpenOptions.TEXT : 0));
        return client instanceof SftpClient4 ? new SftpRandomAccessFile4(file, mode, openOptions)
                : new SftpRandomAccessFile(file, mode, openOptions);
    }

    protected InputStream read(String path, long offset) throws Exception {
        SftpRandomAccessFile file = open(path, OpenMode.READ, 0);
        file.seek(offset);
        return new InputStream() {
            public int read() throws IOException {
                byte[] one = new byte[1];
                // The single-byte read goes through the array read and masks the byte to 0..255,
                // so a data byte 0xFF reads as 255, not the -1 that ends the stream.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] buffer, int start, int length) throws IOException {
                return file.read(buffer, start, length);
            }

            public void close() throws IOException {
                file.close();
            }
        };
    }

    protected OutputStream write(String path, long offset) throws Exception {
        SftpRandomAccessFile file = open(path, OpenMode.WRITE,
                OpenOptions.CREATE | (offset > 0 ? 0 : OpenOptions.TRUNCATE));
        file.seek(offset);
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] buffer, int start, int length) throws IOException {
                if (textMode && eol != null) {
                    // ISO-8859-1 maps each byte to one char and back, so other bytes pass
                    // unchanged; every CR is dropped and each LF becomes eol, so "a\r\nb" with eol
                    // "\n" becomes "a\nb", even when CR and LF arrive in separate writes.
                    buffer = new String(buffer, start, length, StandardCharsets.ISO_8859_1).replace("\r", "")
                            .replace("\n", eol).getBytes(StandardCharsets.ISO_8859_1);
                    start = 0;
                    length = buffer.length;
                }
                file.write(buffer, start, length);
            }

            public void close() throws IOException {
                file.close();
            }
        };
    }

    protected void mkdir(String path) throws Exception {
        SftpFileAttributes attributes = new SftpFileAttributes();
        // A version-4 client gets version-4 attributes with the directory type set; version 3
        // sends a plain new attributes object.
        if (client instanceof SftpClient4) {
            SftpFileAttributes4 attributes2 = new SftpFileAttributes4();
            attributes2.setType(FileType.DIRECTORY);
            attributes = attributes2;
        }
        client.mkdir(resolve(path), attributes);
    }

    protected void rmdir(String path) throws Exception {
        client.rmdir(resolve(path));
    }

    protected void delete(String path) throws Exception {
        client.remove(resolve(path));
    }

    protected void rename(String from, String to) throws Exception {
        client.rename(resolve(from), resolve(to));
    }
}
