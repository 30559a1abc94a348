/*
 * Models the request for the attributes of an open file, given by its handle. readFrom reads the
 * id and then the handle string. writeTo writes the handle after the base class output, and accept
 * sends the packet to the dispatcher's onSshFxpFstat. The handle array is kept by reference.
 * toString puts two labels built in the static block before the handle bytes.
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
 * The SSH_FXP_FSTAT request asks for the attributes of an open file,
 * identified by its handle.
 */
public class SshFxpFstat extends SftpPacket
        implements Dispatchable {

    public static final int TYPE = 8;

    private final byte[] handle;

    /**
     * The id comes first on the wire and is applied after construction, because the public
     * constructor has no id parameter.
     */
    public static SftpPacket readFrom(InputStream in, String enc)
            throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpFstat(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    /**
     * Keeps the caller's array itself, so later changes to it alter both toString and writeTo
     * output.
     */
    public SshFxpFstat(final byte[] aHandle) {
        super(TYPE);
        Checks.checkNotNull(aHandle);
        handle = aHandle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        super.writeTo(out, enc);
        SshString.writeValue(handle, out);
    }

    /**
     * Rejects a null dispatcher and returns the dispatcher's reply unchanged.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    /**
     * Produces labels[0], labels[1], then the handle bytes as signed decimals separated by single
     * spaces. For example, the bytes 10 and 0x80 give "10 -128".
     */
    @Override
    public String toString() {
        // When SftpFileAttributes.controlFlag is set, the loop stops after the first byte. Nothing
        // follows the loop, so the result is simply the shorter byte list.
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer buffer = new StringBuffer(labels[0]);
        buffer.append(labels[1]);
        for (int i = 0; i < handle.length; ++i) {
            buffer.append(handle[i]);
            if (flag) {
                break;
            }
            if (!flag) {
                // The space is skipped after the last byte, so there is no trailing separator.
                if (i < handle.length - 1) {
                    buffer.append(' ');
                }
            }
            if (flag) {
                break;
            }
        }
        return buffer.toString();
    }
    private static final String[] labels = new String[] {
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
                    labelKey = (int) 6;
                    break;
                case 1:
                    labelKey = (int) 64;
                    break;
                case 2:
                    labelKey = (int) 109;
                    break;
                case 3:
                    labelKey = (int) 17;
                    break;
                default:
                    labelKey = (int) 88;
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
                    labelKey = (int) 6;
                    break;
                case 1:
                    labelKey = (int) 64;
                    break;
                case 2:
                    labelKey = (int) 109;
                    break;
                case 3:
                    labelKey = (int) 17;
                    break;
                default:
                    labelKey = (int) 88;
                    break;
            }

            int label = (int) aChar ^ labelKey;

            char sshChar = (char) label;
            aChar = sshChar;

            aChars[labelIdx] = aChar;
        }
        labels[1] = new String(chars1).intern();
    }
}
