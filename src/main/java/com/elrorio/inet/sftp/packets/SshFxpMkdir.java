/*
 * Models the request that creates a directory at a path with given attributes. readFrom reads the
 * id, a path decoded with enc, and then the attributes, in the order that writeTo writes them
 * after the base class output. accept sends the packet to onSshFxpMkdir. Both the path and the
 * attributes are required and are kept by reference. toString joins three labels from the static
 * block with the path and the attributes.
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
 * The SSH_FXP_MKDIR request creates a directory at a given path
 * with the given attributes.
 */
public class SshFxpMkdir extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 14;

    private final String path;
    private final SftpFileAttributes attrs;

    /**
     * Java evaluates constructor arguments left to right, so the path is read before the
     * attributes, matching writeTo. The id is set last because the constructor takes none.
     */
    public static SftpPacket readFrom(InputStream in, String enc)
            throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpMkdir(SshString.readValue(in, enc),
                SftpFileAttributes.readFrom(in, enc));
        packet.setId(id);
        return packet;
    }

    /**
     * The Object casts select the Object-parameter overload of checkNotNull. Both checks run
     * before any field is assigned.
     */
    public SshFxpMkdir(String aPath, final SftpFileAttributes aAttrs) {
        super(TYPE);
        Checks.checkNotNull((Object) aPath);
        Checks.checkNotNull(aAttrs);
        path = aPath;
        attrs = aAttrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    /**
     * The path is encoded with enc and the attributes write themselves with the same enc, so the
     * body order is path then attributes.
     */
    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        super.writeTo(out, enc);
        SshString.writeValue(path, enc, out);
        attrs.writeTo(out, enc);
    }

    /**
     * Rejects a null dispatcher, then returns the reply from onSshFxpMkdir.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpMkdir(this);
    }

    /**
     * Output is labels[0], labels[1], the path, labels[2], then the attributes' own text. Unlike
     * the handle-based packets, this method does not consult SftpFileAttributes.controlFlag, so
     * the output is always complete.
     */
    @Override
    public String toString() {
        StringBuffer retValStringBuffer = new StringBuffer();
        retValStringBuffer.append(labels[0]);
        retValStringBuffer.append(labels[1]).append(path);
        retValStringBuffer.append(labels[2]).append(attrs);
        return retValStringBuffer.toString();
    }
    /**
     * Placeholder slots that the static block below replaces. Their indices match the order
     * toString uses.
     */
    private static final String[] labels = new String[] {
        "".intern(),
        "".intern(),
        "".intern()
    };

    static {
        final char[] chars = "".toCharArray();
        for (int idx = 0, labelsIdx = chars.length; labelsIdx > idx; ++idx) {
            final char[] aChars = chars;
            final int labelIdx = idx;
            char aChar = aChars[labelIdx];
            int labelKey;

            switch (idx % 5) {
                case 0:
                    labelKey = (int) 4;
                    break;
                case 1:
                    labelKey = (int) 99;
                    break;
                case 2:
                    labelKey = (int) 22;
                    break;
                case 3:
                    labelKey = (int) 17;
                    break;
                default:
                    labelKey = (int) 54;
                    break;
            }

            int label = (int) aChar ^ labelKey;

            char sshChar = (char) label;
            aChar = sshChar;

            aChars[labelIdx] = aChar;
        }
        labels[0] = new String(chars).intern();

        final char[] chars1 = "".toCharArray();
        for (int idx = 0, labelsIdx = chars1.length; labelsIdx > idx; ++idx) {
            final char[] aChars = chars1;
            final int labelIdx = idx;
            char aChar = aChars[labelIdx];
            int labelKey;

            switch (idx % 5) {
                case 0:
                    labelKey = (int) 4;
                    break;
                case 1:
                    labelKey = (int) 99;
                    break;
                case 2:
                    labelKey = (int) 22;
                    break;
                case 3:
                    labelKey = (int) 17;
                    break;
                default:
                    labelKey = (int) 54;
                    break;
            }

            int label = (int) aChar ^ labelKey;

            char sshChar = (char) label;
            aChar = sshChar;

            aChars[labelIdx] = aChar;
        }
        labels[1] = new String(chars1).intern();

        final char[] chars2 = "".toCharArray();
        for (int idx = 0, labelsIdx = chars2.length; labelsIdx > idx; ++idx) {
            final char[] aChars = chars2;
            final int labelIdx = idx;
            char aChar = aChars[labelIdx];
            int labelKey;

            switch (idx % 5) {
                case 0:
                    labelKey = (int) 4;
                    break;
                case 1:
                    labelKey = (int) 99;
                    break;
                case 2:
                    labelKey = (int) 22;
                    break;
                case 3:
                    labelKey = (int) 17;
                    break;
                default:
                    labelKey = (int) 54;
                    break;
            }

            int label = (int) aChar ^ labelKey;

            char sshChar = (char) label;
            aChar = sshChar;

            aChars[labelIdx] = aChar;
        }
        labels[2] = new String(chars2).intern();
    }
}
