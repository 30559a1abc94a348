/*
 * Models the SSH_FXP_CLOSE request, which names one handle to release. readFrom reads the id and
 * then the handle as raw bytes, with no charset, because handles are opaque. The private
 * constructor runs the public one's null check and then stamps the id. writeTo appends the handle
 * after the superclass output. accept routes the packet to PacketDispatcher.onSshFxpClose and
 * returns that handler's reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_CLOSE request closes an open file or directory handle.
 * byte      SSH_FXP_CLOSE
 * uint32    id
 * string    handle
 */
public class SshFxpClose extends SftpPacket implements Dispatchable {

    public static final int TYPE = 4;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpClose(id, SshString.readValue(in));
    }

    /**
     * Used only by readFrom: it reuses the public constructor's null check, then assigns the id
     * read from the stream.
     */
    private SshFxpClose(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    private final byte[] handle;

    public SshFxpClose(byte[] handle) {
        super(TYPE);
        Checks.notNull(handle);
        this.handle = handle;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes it also changes the
     * bytes writeTo sends.
     */
    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
    }

    /**
     * A null dispatcher is rejected before dispatch; the packet returned is whatever onSshFxpClose
     * produces.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpClose(this);
    }

    @Override
    public String toString() {
        return "SSH_FXP_CLOSE id=" + getId() + " handle=" + java.util.Arrays.toString(handle);
    }
}
