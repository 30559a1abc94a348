/*
 * Decodes SSH_FXP_NAME for version 4. After the request id comes a uint32 count, then for each
 * entry a name and its version 4 attributes, with no long name between them.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_FXP_NAME of SFTP version 4: each name has version 4 attributes and no long name.
 */
public class SshFxpName4 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        int count = SshUint32.readIntFrom(in);
        // Both arrays are sized from count before the loop; a count of zero gives empty arrays and
        // the loop does not run.
        String[] names = new String[count];
        SftpFileAttributes[] attrs = new SftpFileAttributes[count];
        for (int i = 0; i < count; i++) {
            // The name and its attributes are read in turn for each entry, so entry i of both
            // arrays belongs to the same file.
            names[i] = SshString.readValue(in, charset);
            attrs[i] = SftpFileAttributes4.readFrom(in, charset);
        }
        SftpPacket packet = new SshFxpName4(names, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpName4(String[] names, SftpFileAttributes[] attrs) {
        // Passes null for the long names, because version 4 entries carry none.
        super(names, null, attrs);
    }
}
