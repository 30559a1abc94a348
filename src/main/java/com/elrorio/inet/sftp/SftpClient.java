/*
 * Packets cross the channel one at a time: request tags a packet with the next id, writePacket
 * frames and flushes it, and readPacket reads replies until one carries that id, dropping any
 * other. readPacket chooses a parser by the type byte from the map that registerPacket fills, so a
 * subclass must register VERSION and every reply type it expects before initProtocol or any
 * request. An error STATUS reaches callers as SftpException with the server's code; list and read
 * treat EOF as the end rather than a failure. Because request is synchronized, concurrent callers
 * take turns on the shared streams and id counter.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.session.base.ChannelStreams;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRename;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The base of the SFTP clients: frames packets (uint32 length, type, body), reads each reply with
 * the registered class's own readFrom, matches replies to requests by id, and offers the requests
 * that all versions share.
 */
public abstract class SftpClient {
    /**
     * The status codes this class checks: OK is success, and EOF ends a directory listing or a
     * file read.
     */
    public static final int SSH_FX_OK = 0;
    public static final int SSH_FX_EOF = 1;

    protected final int version;
    protected final SftpConfiguration configuration;
    private final DataInputStream in;
    private final OutputStream out;
    /**
     * Boxed type byte to the static readFrom Method of the registered packet class; filled by
     * registerPacket and read by readPacket.
     */
    private final Map parsers = new HashMap();
    /**
     * Request id counter; starts at 1, and each request takes the current value masked to 32 bits.
     */
    private long nextId = 1;

    protected SftpClient(int version, ChannelStreams channel, SftpConfiguration configuration) {
        this.version = version;
        this.configuration = configuration;
        this.in = new DataInputStream(channel.getInputStream());
        this.out = channel.getOutputStream();
    }

    /**
     * The readFrom(InputStream, String) lookup happens once here so readPacket can invoke it
     * reflectively; a class without that public method is rejected with IllegalArgumentException
     * naming the class. Registering a type again replaces the earlier parser.
     */
    public void registerPacket(int type, Class packetClass) {
        try {
            parsers.put(Integer.valueOf(type), packetClass.getMethod("readFrom", InputStream.class, String.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(packetClass.getName(), e);
        }
    }

    /** Sends INIT and checks that the server answers this client's version. */
    protected void initProtocol() throws IOException {
        // This exchange bypasses request and its id matching: the very next packet is taken as the
        // reply, read through the parser map like any other, so the VERSION type must already be
        // registered.
        writePacket(new SshFxpInit(version));
        SftpPacket reply = readPacket();
        if (!(reply instanceof SshFxpVersion)) {
            throw new SftpException("expected SSH_FXP_VERSION, got " + reply);
        }
        SshFxpVersion serverVersion = (SshFxpVersion) reply;
        // Only an exact match passes; a server answering a higher or a lower version fails here
        // with SftpException.
        if (serverVersion.getVersion() != version) {
            throw new SftpException("the server speaks SFTP version " + serverVersion.getVersion() + ", not " + version);
        }
    }

    public SftpConfiguration getConfiguration() {
        return configuration;
    }

    private void writePacket(SftpPacket packet) throws IOException {
        // The body is built in memory first because the frame's uint32 length prefix must be known
        // before any byte goes out.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, configuration.getCharset());
        // Frame: the body length, then the body (type byte, id and fields); flush pushes the whole
        // request onto the channel at once.
        SshUint32.writeIntTo(body.size(), out);
        body.writeTo(out);
        out.flush();
    }

    private SftpPacket readPacket() throws IOException {
        // Reads the uint32 length, then exactly that many bytes, so a stream that ends early
        // throws EOFException and the next call starts at the next frame.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        InputStream packetIn = new ByteArrayInputStream(body);
        // The first body byte is the type; packetIn is left just after it, which is where each
        // readFrom starts.
        int type = SshByte.readIntFrom(packetIn);
        Method parser = (Method) parsers.get(Integer.valueOf(type));
        if (parser == null) {
            throw new SftpException("unexpected packet type " + type);
        }
        try {
            // readFrom is static, so invoke gets null as the target; strings are decoded with the
            // configured charset.
            return (SftpPacket) parser.invoke(null, packetIn, configuration.getCharset());
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new SftpException(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            throw new SftpException(e.getMessage());
        }
    }

    /** Sends a request and waits for its reply; an error status is thrown as SftpException. */
    protected synchronized SftpPacket request(SftpPacket request) throws SftpException {
        // Post-increment then mask keeps the id in the uint32 range: after id 4294967295 the
        // counter is 4294967296, which masks to 0.
        long id = nextId++ & 0xffffffffL;
        request.setId(id);
        SftpPacket reply;
        try {
            writePacket(request);
            // Replies with another id are read and dropped until the matching one arrives; if it
            // never does, the loop keeps reading.
            do {
                reply = readPacket();
            } while (reply.getId() != id);
        } catch (SftpException e) {
            throw e;
        } catch (IOException e) {
            throw new SftpException(e);
        }
        // Only a STATUS with a non-OK code becomes an exception; an OK status is returned like any
        // other reply. The message is the server's when the reply is an SshFxpStatus3, else just
        // the code, as in "status 2".
        if (reply instanceof SshFxpStatus && ((SshFxpStatus) reply).getCode() != SSH_FX_OK) {
            SshFxpStatus status = (SshFxpStatus) reply;
            throw new SftpException(status.getCode(),
                    status instanceof SshFxpStatus3 ? ((SshFxpStatus3) status).getMessage() : "status " + status.getCode());
        }
        return reply;
    }

    /** Sends a request and returns its reply, which must be of the given class. */
    protected SftpPacket request(SftpPacket packet, Class replyClass) throws SftpException {
        SftpPacket reply = request(packet);
        if (!replyClass.isInstance(reply)) {
            throw new SftpException("unexpected reply " + reply);
        }
        return reply;
    }

    /**
     * For requests answered only by STATUS; request has already thrown for error codes, so
     * returning normally means OK.
     */
    protected void sendStatusRequest(SftpPacket packet) throws SftpException {
        request(packet, SshFxpStatus.class);
    }

    /**
     * The reply must be ATTRS; its attribute block is returned.
     */
    protected SftpFileAttributes getStat(SftpPacket packet) throws SftpException {
        return ((SshFxpAttrs) request(packet, SshFxpAttrs.class)).getAttrs();
    }

    /**
     * The handle bytes from the HANDLE reply are what later read, write, fstat and close must pass
     * back.
     */
    protected byte[] open(SftpPacket packet) throws SftpException {
        return ((SshFxpHandle) request(packet, SshFxpHandle.class)).getHandle();
    }

    public abstract RemoteFile getFile(String abspath);

    public abstract RemoteFile getFile(RemoteFile dir, String fileName, SftpFileAttributes attributes);

    public abstract SftpFileAttributes stat(String path) throws SftpException;

    public abstract SftpFileAttributes fstat(byte[] handle) throws SftpException;

    /**
     * Takes the first name of the NAME reply; any further entries are ignored.
     */
    public String realpath(String path) throws SftpException {
        return ((SshFxpName) request(new SshFxpRealpath(path), SshFxpName.class)).getName(0);
    }

    public void remove(String path) throws SftpException {
        sendStatusRequest(new SshFxpRemove(path));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }

    /** The entries of a directory, without "." and "..". */
    public RemoteFile[] list(RemoteFile dir) throws SftpException {
        // READDIR is repeated on one handle until the server answers an EOF status, and each NAME
        // reply may carry several entries. The finally closes the handle even when a read fails;
        // if that close also fails, its exception replaces the first one.
        byte[] handle = open(new SshFxpOpendir(dir.getPath()));
        Vector files = new Vector();
        try {
            while (true) {
                SshFxpName names;
                try {
                    names = (SshFxpName) request(new SshFxpReaddir(handle), SshFxpName.class);
                } catch (SftpException e) {
                    // EOF is the normal end of the listing; any other status propagates after the
                    // handle is closed.
                    if (e.getStatus() == SSH_FX_EOF) {
                        break;
                    }
                    throw e;
                }
                for (int i = 0; i < names.getCount(); i++) {
                    String name = names.getName(i);
                    if (!name.equals(".") && !name.equals("..")) {
                        // Each entry becomes a file through the subclass's getFile, keeping the
                        // attributes the listing sent.
                        files.addElement(getFile(dir, name, names.getAttrs(i)));
                    }
                }
            }
        } finally {
            close(handle);
        }
        // The Vector keeps the server's order; copyInto fills an array of exactly the collected
        // size, which is empty when the directory holds only "." and "..".
        RemoteFile[] result = new RemoteFile[files.size()];
        files.copyInto(result);
        return result;
    }

    /** Reads at most length bytes at offset; -1 at the end of the file. */
    public int read(byte[] handle, long offset, byte[] buffer, int start, int length) throws SftpException {
        // The server may send fewer bytes than asked, so the count is what came back, capped at
        // length so a larger reply cannot run past the caller's range. Example: asking 32768 bytes
        // at offset 0 of a 1000-byte file copies 1000 and returns 1000; a read answered with EOF
        // status returns -1.
        SshFxpData data;
        try {
            data = (SshFxpData) request(new SshFxpRead(handle, offset, length), SshFxpData.class);
        } catch (SftpException e) {
            if (e.getStatus() == SSH_FX_EOF) {
                return -1;
            }
            throw e;
        }
        byte[] bytes = data.getData();
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, 0, buffer, start, n);
        return n;
    }

    public void write(byte[] handle, long offset, byte[] buffer, int start, int length) throws SftpException {
        // Copies the range into an array of exactly length bytes, because the WRITE packet is
        // built from a whole array rather than an offset and a count.
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, start, bytes, 0, length);
        sendStatusRequest(new SshFxpWrite(handle, offset, bytes));
    }

    /**
     * An error status from the server is thrown like any other; the handle comes from open.
     */
    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }
}
