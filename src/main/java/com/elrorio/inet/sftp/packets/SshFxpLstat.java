/*
 * Models the request for the attributes of the file at a path. readFrom reads the id and then a
 * path string decoded with the charset named by enc. writeTo encodes the path the same way after
 * the base class output, and accept sends the packet to onSshFxpLstat. toString is a fixed label
 * followed by the path.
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
 * The SSH_FXP_LSTAT request asks for the attributes of the file
 * at a given path.
 */
public class SshFxpLstat extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 7;

    private final String path;

    /**
     * The path bytes are decoded using enc, so a reader and writer must use the same encoding name
     * for non-ASCII paths to round-trip.
     */
    public static SftpPacket readFrom(InputStream in, String enc)
            throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpLstat(SshString.readValue(in, enc));
        packet.setId(id);
        return packet;
    }

    /**
     * The cast selects the checkNotNull overload that takes Object.
     */
    public SshFxpLstat(String aPath) {
        super(TYPE);
        Checks.checkNotNull((Object) aPath);
        path = aPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * Writes the path as a length-prefixed string in the encoding named by enc, mirroring
     * readFrom.
     */
    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        super.writeTo(out, enc);
        SshString.writeValue(path, enc, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }

    /**
     * The label is followed directly by the path, with no separator added here.
     */
    @Override
    public String toString() {
        return text + path;
    }
    private static final String text;

    static {
        final char[] chars = "".toCharArray();
        for (int idx = 0,
                labelsIdx = chars.length; labelsIdx > idx; ++idx) {
            final char[] aChars = chars;
            final int labelIdx = idx;
            final char aChar = aChars[labelIdx];

            final int labelKey;

            switch (idx % 5) {
                case 0:
                    labelKey = (int) 50;
                    break;
                case 1:
                    labelKey = (int) 32;
                    break;
                case 2:
                    labelKey = (int) 97;
                    break;
                case 3:
                    labelKey = (int) 65;
                    break;
                default:
                    labelKey = (int) 36;
                    break;
            }

            final int label = (int) aChar ^ labelKey;

            final char sshChar = (char) label;
            final char ourChar = sshChar;

            aChars[labelIdx] = ourChar;
        }
        text = new String(chars).intern();
    }
}
