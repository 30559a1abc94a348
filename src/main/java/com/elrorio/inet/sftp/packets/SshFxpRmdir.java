/*
 * Models a request to remove one directory, identified by its path. readFrom parses the id and
 * path into a packet, writeTo appends the path after the inherited header, and accept routes the
 * packet to the dispatcher's rmdir handler.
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
 * ssh_fxp_rmdir
 * byte      SSH_FXP_RMDIR
 * uint32    request-id
 * string    path
 */
public class SshFxpRmdir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 15;
    private static final String label;

    /**
     * Reads from the request id onward, so the caller must have consumed the type byte; the path
     * string is decoded with the given charset.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRmdir(id, SshString.readValue(in, charset));
    }

    /**
     * Called only by readFrom; the delegation keeps the public constructor's null check on the
     * path before the id is set.
     */
    private SshFxpRmdir(long id, String path) {
        this(path);
        setId(id);
    }

    private final String path;

    public SshFxpRmdir(String path) {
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
        return dispatcher.onSshFxpRmdir(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    // decodes the XOR-obfuscated label
    static {
        char[] chars = "".toCharArray();
        // Index i selects its XOR key by i % 5, so indices 0, 5 and 10 all use 37.
        for (int i = 0, length = chars.length; length > i; i++)
            chars[i] = (char) (chars[i] ^
                    (i % 5 == 0 ? 37 : i % 5 == 1 ? 120 : i % 5 == 2 ? 83 : i % 5 == 3 ? 126 : 40));
        label = (new String(chars)).intern();
    }
}
