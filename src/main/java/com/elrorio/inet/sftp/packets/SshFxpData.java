/*
 * Represents an SFTP data packet that holds its own copy of a byte block. readFrom reads a uint32
 * request id and then a length-prefixed byte string, the same order that writeTo emits after the
 * base class output. toString returns one fixed label, built once in the static initializer.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_DATA packet carries a block of file data.
 */
public class SshFxpData extends SftpPacket {
    public static final int TYPE = 103;

    private final byte[] data;

    /**
     * Java evaluates arguments left to right, so the id is read before the byte string, matching
     * the wire order. The private constructor then copies the bytes and sets the id.
     */
    public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
        return new SshFxpData(SshUint32.readLongFrom(in), SshString.readValue(in));
    }

    /**
     * Chains to the public constructor, so bytes read from the stream are copied once more before
     * the id is stored.
     */
    private SshFxpData(long id, final byte[] aData) {
        this(aData);
        setId(id);
    }

    public SshFxpData(final byte[] aData) {
        this(aData, 0, aData.length);
    }

    /**
     * Copies length bytes starting at offset into a new array, so later changes to aData don't
     * reach the packet. For example, a 10-byte aData with offset 4 and length 3 keeps bytes 4 to
     * 6. A negative length fails when the array is created. An out-of-range offset or length makes
     * System.arraycopy throw IndexOutOfBoundsException.
     */
    public SshFxpData(final byte[] aData, final int offset, final int length) {
        super(TYPE);
        data = new byte[length];
        System.arraycopy(aData, offset, data, 0, data.length);
    }

    /**
     * Returns the held array itself, so changes a caller makes to it show up in the packet and in
     * what writeTo sends.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        super.writeTo(out, enc);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        return text;
    }
    /**
     * Set once in the static block below. Each source char is XORed with one of five fixed keys,
     * chosen by its index mod 5, and the result is interned.
     */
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
                    labelKey = (int) 60;
                    break;
                case 1:
                    labelKey = (int) 85;
                    break;
                case 2:
                    labelKey = (int) 69;
                    break;
                case 3:
                    labelKey = (int) 125;
                    break;
                default:
                    labelKey = (int) 59;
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
