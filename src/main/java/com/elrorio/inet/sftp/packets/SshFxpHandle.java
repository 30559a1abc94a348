/*
 * Models the response that returns a file or directory handle. readFrom reads the id and the
 * handle string, and writeTo writes the handle after the base class output. The class does not
 * implement Dispatchable, so it has no accept. toString lists the handle bytes after two labels
 * built in the static block.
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
 * The SSH_FXP_HANDLE response carries the handle of an open file
 * or directory.
 */
public class SshFxpHandle extends SftpPacket {

    public static final int TYPE = 102;

    private final byte[] handle;

    /**
     * Java evaluates arguments left to right, so the id is consumed before the handle string, as
     * the wire order requires.
     */
    public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
        return new SshFxpHandle(SshUint32.readLongFrom(in), SshString.readValue(in));
    }

    /**
     * Runs the public constructor's null check first, then stores the id read from the stream.
     */
    private SshFxpHandle(long id, final byte[] aHandle) {
        this(aHandle);
        setId(id);
    }

    /**
     * Stores the caller's array without copying it, so a caller that reuses the array changes this
     * packet too.
     */
    public SshFxpHandle(final byte[] aHandle) {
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
     * Output is labels[0], labels[1], then each handle byte in signed decimal. For example, the
     * bytes 0x02 and 0xFE render as "2 -2".
     */
    @Override
    public String toString() {
        // When the shared SftpFileAttributes.controlFlag is set, only the first handle byte is
        // appended. An empty handle adds nothing after the labels.
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer text = new StringBuffer(labels[0]);
        text.append(labels[1]);
        for (int i = 0; i < handle.length; ++i) {
            text.append(handle[i]);
            if (flag) {
                break;
            }
            if (!flag) {
                // Adds a separator only between bytes, not after the last one.
                if (i < handle.length - 1) {
                    text.append(' ');
                }
            }
            if (flag) {
                break;
            }
        }
        return text.toString();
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
                    labelKey = (int) 26;
                    break;
                case 1:
                    labelKey = (int) 58;
                    break;
                case 2:
                    labelKey = (int) 91;
                    break;
                case 3:
                    labelKey = (int) 111;
                    break;
                default:
                    labelKey = (int) 126;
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
                    labelKey = (int) 26;
                    break;
                case 1:
                    labelKey = (int) 58;
                    break;
                case 2:
                    labelKey = (int) 91;
                    break;
                case 3:
                    labelKey = (int) 111;
                    break;
                default:
                    labelKey = (int) 126;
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
