/*
 * Models the version-negotiation packet. readFrom reads only a uint32 version, and writeTo writes
 * just the type byte and that version, so no request id appears on the wire in either direction.
 * accept sends the packet to the dispatcher's onSshFxpInit. toString appends the version to a
 * fixed label built in the static block.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_INIT packet carries the protocol version.
 * Unlike other packets it has no request id.
 */
public class SshFxpInit extends SftpPacket implements Dispatchable {

    public static final int TYPE = 1;

    private final int version;

    /**
     * Reads no id, unlike the other packet readers, because this packet carries none.
     */
    public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    public SshFxpInit(int aVersion) {
        super(TYPE);
        version = aVersion;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Does not call super.writeTo, so nothing the base class adds is written. The output is
     * exactly one type byte followed by the uint32 version, after a null check on out.
     */
    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        Checks.checkNotNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    /**
     * String concatenation renders the version in decimal, so version 3 yields the label followed
     * by "3".
     */
    @Override
    public String toString() {
        return text + version;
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
                    labelKey = (int) 79;
                    break;
                case 1:
                    labelKey = (int) 17;
                    break;
                case 2:
                    labelKey = (int) 105;
                    break;
                case 3:
                    labelKey = (int) 42;
                    break;
                default:
                    labelKey = (int) 92;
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
