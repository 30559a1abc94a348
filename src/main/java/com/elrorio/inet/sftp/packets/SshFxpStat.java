/*
 * Models a request for the attributes of the file at a path. readFrom parses the id and path,
 * writeTo appends the path after the inherited header, and accept routes the packet to the
 * dispatcher's stat handler.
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
 * ssh_fxp_stat
 * byte      SSH_FXP_STAT
 * uint32    request-id
 * string    path
 */
public class SshFxpStat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 17;
    private static final String label;

    /**
     * Reads the id before the path, matching the layout, then stores the id with setId once the
     * packet exists; the type byte is not read here.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket retVal = new SshFxpStat(SshString.readValue(in, charset));
        retVal.setId(id);
        return retVal;
    }

    private final String path;

    public SshFxpStat(String path) {
        super(TYPE);
        Checks.notNull((Object) path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpStat(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    // decodes the XOR-obfuscated label
    static {
        char[] chars = "".toCharArray();
        // The key for each character depends on its index modulo 5; index 3 uses 45.
        for (int i = 0, length = chars.length; length > i; i++)
            chars[i] = (char) (chars[i] ^
                    (i % 5 == 0 ? 107 : i % 5 == 1 ? 58 : i % 5 == 2 ? 24 : i % 5 == 3 ? 45 : 18));
        label = (new String(chars)).intern();
    }
}
