/*
 * Models a request to set attributes on the file at a path. readFrom parses the id, the path and
 * an SftpFileAttributes block in wire order; writeTo emits the path and attributes in the same
 * order after the inherited header, delegating the attributes to their own writer. accept routes
 * the packet to the dispatcher's setstat handler, and both fields are fixed and null-checked at
 * construction.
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
 * ssh_fxp_setstat
 * byte      SSH_FXP_SETSTAT
 * uint32    request-id
 * string    path
 * ATTRS     attrs
 */
public class SshFxpSetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 9;
    private static final String[] labels;

    /**
     * Builds through the public constructor and calls setId on the result; the path is read before
     * the attributes because Java evaluates the constructor arguments left to right, which keeps
     * the stream in layout order.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket retVal = new SshFxpSetstat(SshString.readValue(in, charset), SftpFileAttributes.readFrom(in, charset));
        retVal.setId(id);
        return retVal;
    }

    private final String path;
    private final SftpFileAttributes attrs;

    public SshFxpSetstat(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Checks.notNull((Object) path);
        Checks.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        // Attributes go last so the output mirrors readFrom, which parses them after the path.
        attrs.writeTo(out, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    @Override
    public String toString() {
        // Joins three labels with the path and the attribute object's own toString text.
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        (sb.append(labels[2])).append(path);
        (sb.append(labels[1])).append(attrs);
        return sb.toString();
    }

    // decodes the XOR-obfuscated labels
    static {
        String[] decoded = new String[3];
        char[] chars1 = "".toCharArray();
        // The three strings share one key cycle chosen by index modulo 5; index 4 uses 52.
        for (int i = 0, length = chars1.length; length > i; i++)
            chars1[i] = (char) (chars1[i] ^
                    (i % 5 == 0 ? 125 : i % 5 == 1 ? 94 : i % 5 == 2 ? 47 : i % 5 == 3 ? 109 : 52));
        decoded[0] = (new String(chars1)).intern();
        char[] chars2 = "".toCharArray();
        for (int i = 0, length = chars2.length; length > i; i++)
            chars2[i] = (char) (chars2[i] ^
                    (i % 5 == 0 ? 125 : i % 5 == 1 ? 94 : i % 5 == 2 ? 47 : i % 5 == 3 ? 109 : 52));
        decoded[1] = (new String(chars2)).intern();
        char[] chars3 = "".toCharArray();
        for (int i = 0, length = chars3.length; length > i; i++)
            chars3[i] = (char) (chars3[i] ^
                    (i % 5 == 0 ? 125 : i % 5 == 1 ? 94 : i % 5 == 2 ? 47 : i % 5 == 3 ? 109 : 52));
        decoded[2] = (new String(chars3)).intern();
        labels = decoded;
    }
}
