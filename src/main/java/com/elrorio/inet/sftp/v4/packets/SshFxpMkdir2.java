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
public class SshFxpMkdir2 extends SshFxpMkdir {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpMkdir2(SshString.readValue(in, charset),
                (SftpFileAttributes2) SftpFileAttributes2.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
