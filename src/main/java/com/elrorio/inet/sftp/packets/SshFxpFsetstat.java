/*
 * Models the request that sets attributes on a file through its open handle. readFrom reads the
 * id, the handle bytes and then the attributes, in the same order that writeTo writes them after
 * the base class output. accept passes the packet to the dispatcher's matching callback and
 * returns that callback's reply. The handle and the attributes are kept by reference and must not
 * be null. toString combines three labels built in the static block with the handle bytes and the
 * attributes.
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
 * The SSH_FXP_FSETSTAT request sets the attributes of the file
 * referenced by an open handle.
 */
public class SshFxpFsetstat extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 10;

    private final byte[] handle;
    private final SftpFileAttributes attrs;

    /**
     * The field order here must mirror writeTo, or the attributes would be parsed from the wrong
     * bytes. The id is set after construction because the public constructor takes no id.
     */
    public static SftpPacket readFrom(InputStream in, String enc)
            throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, enc);
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        packet.setId(id);
        return packet;
    }

    /**
     * Keeps the caller's handle array and attributes object themselves, so later changes to either
     * change what writeTo sends.
     */
    public SshFxpFsetstat(byte[] aHandle, final SftpFileAttributes aAttrs) {
        super(TYPE);
        Checks.checkNotNull(aHandle);
        Checks.checkNotNull(aAttrs);
        handle = aHandle;
        attrs = aAttrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        super.writeTo(out, enc);
        SshString.writeValue(handle, out);
        attrs.writeTo(out, enc);
    }

    /**
     * Rejects a null dispatcher, then returns whatever reply onSshFxpFsetstat produces, which
     * keeps the choice of handler out of the caller.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    /**
     * Output is labels[2], then labels[0], then each handle byte as a signed decimal, then
     * labels[1] and the attributes' own text. StringBuffer.append(byte) prints the numeric value,
     * so the bytes 0x01 and 0xFF give "1 -1".
     */
    @Override
    public String toString() {
        // When the shared SftpFileAttributes.controlFlag is set, the method returns right after
        // the first handle byte, leaving out the trailing label and the attributes. With an empty
        // handle the loop body never runs, so the tail is always appended.
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[2]).append(labels[0]);
        for (int i = 0; i < handle.length; ++i) {
            buffer.append(handle[i]);
            if (flag) {
                return buffer.toString();
            }
            if (!flag) {
                // A separator goes only between bytes, so the byte list never ends with a space.
                if (i < handle.length - 1) {
                    buffer.append(' ');
                }
            }
            if (flag) {
                break;
            }
        }
        buffer.append(labels[1]).append(attrs);
        return buffer.toString();
    }

    /**
     * The slots are overwritten in the static block below; each index is fixed by where toString
     * uses it.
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
                    labelKey = (int) 98;
                    break;
                case 1:
                    labelKey = (int) 117;
                    break;
                case 2:
                    labelKey = (int) 61;
                    break;
                case 3:
                    labelKey = (int) 112;
                    break;
                default:
                    labelKey = (int) 35;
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
                    labelKey = (int) 98;
                    break;
                case 1:
                    labelKey = (int) 117;
                    break;
                case 2:
                    labelKey = (int) 61;
                    break;
                case 3:
                    labelKey = (int) 112;
                    break;
                default:
                    labelKey = (int) 35;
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
                    labelKey = (int) 98;
                    break;
                case 1:
                    labelKey = (int) 117;
                    break;
                case 2:
                    labelKey = (int) 61;
                    break;
                case 3:
                    labelKey = (int) 112;
                    break;
                default:
                    labelKey = (int) 35;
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
