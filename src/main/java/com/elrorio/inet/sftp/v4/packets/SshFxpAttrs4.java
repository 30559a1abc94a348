/*
 * Decodes an SSH_FXP_ATTRS reply whose attributes use the version 4 layout, and otherwise keeps
 * the base class unchanged.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_FXP_ATTRS of SFTP version 4, with version 4 attributes.
 */
public class SshFxpAttrs4 extends SshFxpAttrs {

    /**
     * The uint32 request id comes first in the body, so it is read before the attributes and set
     * on the packet after it is built.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs4(SftpFileAttributes4.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs4(SftpFileAttributes attrs) {
        super(attrs);
    }
}
