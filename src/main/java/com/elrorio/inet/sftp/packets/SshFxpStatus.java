/*
 * Models the status reply carrying a request id and a numeric code. readFrom parses both, writeTo
 * appends the code as a uint32 after the inherited header, and toString joins two labels with the
 * code. It is not dispatchable, and the code field is protected so subclasses can read it
 * directly.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ssh_fxp_status
 * byte      SSH_FXP_STATUS
 * uint32    id
 * uint32    error/status code
 */
public class SshFxpStatus extends SftpPacket {

    public static final int TYPE = 101;
    private static final String[] labels;

    /**
     * The request id is read as a long and the code as an int, both through the uint32 reader, in
     * layout order.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpStatus(id, SshUint32.readIntFrom(in));
    }

    /**
     * Only readFrom uses this; it delegates to the public constructor and then sets the parsed id.
     */
    private SshFxpStatus(long id, int code) {
        this(code);
        setId(id);
    }

    protected final int code;

    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshUint32.writeIntTo(code, out);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        (sb.append(labels[0])).append(code);
        return sb.toString();
    }

    // decodes the XOR-obfuscated labels
    static {
        String[] decoded = new String[2];
        char[] chars1 = "".toCharArray();
        // Both labels use the same five-key cycle; index 2 takes 2 % 5 = 2, key 102.
        for (int i = 0, length = chars1.length; length > i; i++)
            chars1[i] = (char) (chars1[i] ^
                    (i % 5 == 0 ? 57 : i % 5 == 1 ? 61 : i % 5 == 2 ? 102 : i % 5 == 3 ? 81 : 108));
        decoded[0] = (new String(chars1)).intern();
        char[] chars2 = "".toCharArray();
        for (int i = 0, length = chars2.length; length > i; i++)
            chars2[i] = (char) (chars2[i] ^
                    (i % 5 == 0 ? 57 : i % 5 == 1 ? 61 : i % 5 == 2 ? 102 : i % 5 == 3 ? 81 : 108));
        decoded[1] = (new String(chars2)).intern();
        labels = decoded;
    }
}
