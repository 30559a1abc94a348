/*
 * Models the SSH_FXP_READ request: a handle, a 64-bit offset and a 32-bit length. readFrom reads
 * them in that order after the id, keeping the handle as raw bytes. writeTo writes them back in
 * the same order after the superclass output. accept routes the packet to
 * PacketDispatcher.onSshFxpRead, whose reply is returned to the caller.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_READ request reads bytes of an open file.
 * byte      SSH_FXP_READ
 * uint32    id
 * string    handle
 * uint64    offset
 * uint32    len
 */
public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Arguments are evaluated left to right, which keeps handle, offset and len in wire order.
        SftpPacket packet = new SshFxpRead(SshString.readValue(in), SshUint64.readLongFrom(in),
                SshUint32.readIntFrom(in));
        packet.setId(id);
        return packet;
    }

    private final byte[] handle;
    private final long offset;
    /**
     * length is held as an int and written with SshUint32.writeIntTo; no range check is made on it
     * or on offset.
     */
    private final int length;

    /**
     * Only handle is checked for null; offset and length are stored exactly as given.
     */
    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Checks.notNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Returns the stored array, not a copy, so changes to it alter what writeTo sends.
     */
    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }

    @Override
    public String toString() {
        return "SSH_FXP_READ id=" + getId() + " handle=" + java.util.Arrays.toString(handle) + " offset=" + offset
                + " len=" + length;
    }
}
