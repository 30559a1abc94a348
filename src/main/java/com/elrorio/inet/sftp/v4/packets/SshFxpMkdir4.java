/*
 * Decodes SSH_FXP_MKDIR: the request id, then the path decoded with the given charset, then
 * version 4 attributes for the new directory.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SshFxpMkdir of SFTP version 4, with version 4 attributes.
 */
public class SshFxpMkdir4 extends SshFxpMkdir {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The cast narrows what SftpFileAttributes4.readFrom returns to the version 4 type the
        // constructor requires.
        SftpPacket packet = new SshFxpMkdir4(SshString.readValue(in, charset),
                (SftpFileAttributes4) SftpFileAttributes4.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpMkdir4(String path, SftpFileAttributes4 attrs) {
        super(path, attrs);
    }
}
