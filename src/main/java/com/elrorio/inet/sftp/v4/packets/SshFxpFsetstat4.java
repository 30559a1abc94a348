/*
 * Decodes SSH_FXP_FSETSTAT with version 4 attributes, reading the request id, then the handle,
 * then the attributes, and leaves writing to the base class.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SshFxpFsetstat of SFTP version 4, with version 4 attributes.
 */
public class SshFxpFsetstat4 extends SshFxpFsetstat {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The handle is read as raw bytes with no charset, so it is kept byte for byte; the cast
        // narrows the parsed attributes to the version 4 type the constructor takes.
        SftpPacket packet = new SshFxpFsetstat4(SshString.readValue(in),
                (SftpFileAttributes4) SftpFileAttributes4.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpFsetstat4(byte[] handle, SftpFileAttributes4 attrs) {
        super(handle, attrs);
    }
}
