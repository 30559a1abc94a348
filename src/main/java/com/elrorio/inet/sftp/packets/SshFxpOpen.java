/*
 * Models the SSH_FXP_OPEN request: a file name, an open flag word and the initial attributes. The
 * public constructor merges an OpenMode and OpenOptions into one word and masks it to the
 * version-3 bits. The protected constructor stores a raw word and is used by readFrom and
 * subclasses. Fields go onto the wire in the order id, filename, pflags, attrs, and accept routes
 * the request to PacketDispatcher.onSshFxpOpen.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_OPEN request opens a file.
 * byte      SSH_FXP_OPEN
 * uint32    id
 * string    filename
 * uint32    pflags
 * ATTRS     attrs
 */
public class SshFxpOpen extends SftpPacket implements Dispatchable {

    public static final int TYPE = 3;
    /** The open flags that version 3 knows. */
    protected static final int V3_FLAGS = 0x3f;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates arguments left to right, so the filename, pflags and attrs are read from
        // the stream in wire order.
        SftpPacket packet = new SshFxpOpen(SshString.readValue(in, charset), SshUint32.readIntFrom(in),
                SftpFileAttributes.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    private final String fileName;
    protected final int flags;
    private final SftpFileAttributes attrs;

    public SshFxpOpen(String fileName, OpenMode mode, OpenOptions options, SftpFileAttributes attrs) {
        // Example: mode flags 0x3 with option flags 0x48 give 0x4b, and masking with 0x3f leaves
        // 0x0b, dropping bit 0x40. A null mode or options throws on the getFlags call before any
        // null check runs.
        this(fileName, (mode.getFlags() | options.getFlags()) & V3_FLAGS, attrs);
    }

    /**
     * Stores flags unmasked, so a packet built by readFrom keeps every bit the peer sent.
     */
    protected SshFxpOpen(String fileName, int flags, SftpFileAttributes attrs) {
        super(TYPE);
        Checks.notNull((Object) fileName);
        Checks.notNull(attrs);
        this.fileName = fileName;
        this.flags = flags;
        this.attrs = attrs;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFlags() {
        return flags;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(fileName, charset, out);
        // The flag word is written after the filename and before attrs, matching the order
        // readFrom reads.
        SshUint32.writeIntTo(flags, out);
        attrs.writeTo(out, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpOpen(this);
    }

    @Override
    public String toString() {
        return "SSH_FXP_OPEN id=" + getId() + " filename=" + fileName + " pflags=" + Integer.toHexString(flags)
                + " attrs=" + attrs;
    }
}
