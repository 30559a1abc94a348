/*
 * Adds a uint32 of wanted-attribute flags to SSH_FXP_FSTAT. readFrom and writeTo keep the same
 * order, with the base body (handle) first and the flags last, so a packet written here reads back
 * with the same handle and flags.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpFstat of SFTP version 4: the version 3 body, then uint32 flags, the attributes asked for.
 */
public class SshFxpFstat4 extends SshFxpFstat {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates arguments left to right, so the handle is read before the flags, matching
        // their order on the wire.
        SftpPacket packet = new SshFxpFstat4(SshString.readValue(in), new AttributePresenceFlags4(SshUint32.readIntFrom(in)));
        packet.setId(id);
        return packet;
    }

    private final AttributePresenceFlags4 flags;

    public SshFxpFstat4(byte[] handle, AttributePresenceFlags4 flags) {
        super(handle);
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // The flags must follow the base body; writing them first would shift every field the peer
        // reads.
        super.writeTo(out, charset);
        SshUint32.writeIntTo(flags.getValue(), out);
    }

    @Override
    public String toString() {
        // Shown in hex so each requested attribute bit is easy to pick out.
        return super.toString() + " flags=" + Integer.toHexString(flags.getValue());
    }
}
