/*
 * Builds and decodes SSH_FXP_OPEN for version 4: a file name, a uint32 of open flags, then version
 * 4 attributes. Callers pass a mode and options, which are folded into one flag word, while
 * decoding keeps the raw word as read.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_FXP_OPEN of SFTP version 4: the open flags may hold TEXT, and the attributes are of version 4.
 */
public class SshFxpOpen4 extends SshFxpOpen {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpOpen4(SshString.readValue(in, charset), SshUint32.readIntFrom(in),
                (SftpFileAttributes4) SftpFileAttributes4.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen4(String fileName, OpenMode mode, OpenOptions options, SftpFileAttributes4 attrs) {
        // The two flag words are joined with bitwise OR, so a bit set in either one is set in the
        // result.
        this(fileName, mode.getFlags() | options.getFlags(), attrs);
    }

    /**
     * Private, so outside callers build the flags from OpenMode and OpenOptions; readFrom uses it
     * for the word read off the wire.
     */
    private SshFxpOpen4(String fileName, int flags, SftpFileAttributes4 attrs) {
        super(fileName, flags, attrs);
    }
}
