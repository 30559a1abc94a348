/*
 * Models the SSH_FXP_ATTRS reply, which pairs a request id with one attribute block. readFrom
 * starts at the uint32 id, so the caller must already have consumed everything before it. It then
 * hands the rest of the stream to SftpFileAttributes.readFrom and sets the id on the finished
 * packet. writeTo calls the superclass first and then appends the attributes, so the attribute
 * block always follows whatever the superclass writes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_ATTRS reply carries the attributes of a file.
 * byte      SSH_FXP_ATTRS
 * uint32    id
 * ATTRS     attrs
 */
public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    private final SftpFileAttributes attrs;

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        // A null attrs is rejected here, so writeTo and toString can use the field without further
        // checks.
        Checks.notNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        attrs.writeTo(out, charset);
    }

    @Override
    public String toString() {
        return "SSH_FXP_ATTRS id=" + getId() + " attrs=" + attrs;
    }
}
