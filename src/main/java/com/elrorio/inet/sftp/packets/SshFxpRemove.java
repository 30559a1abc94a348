/*
 * Models a request to delete one file, carrying only its name. readFrom parses the id and name
 * into a packet, writeTo appends the name after the inherited header, and accept routes the packet
 * to the dispatcher's remove handler.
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
 * ssh_fxp_remove
 * byte      SSH_FXP_REMOVE
 * uint32    request-id
 * string    filename
 */
public class SshFxpRemove extends SftpPacket implements Dispatchable {

    public static final int TYPE = 13;
    private static final String label;

    /**
     * Starts at the request id, so the type byte must already have been consumed by the caller;
     * the name is decoded with the given charset.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRemove(id, SshString.readValue(in, charset));
    }

    /**
     * Reached only from readFrom: delegating reuses the public constructor's null check, then the
     * parsed id is attached.
     */
    private SshFxpRemove(long id, String fileName) {
        this(fileName);
        setId(id);
    }

    private final String fileName;

    public SshFxpRemove(String fileName) {
        super(TYPE);
        Checks.notNull((Object) fileName);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(fileName, charset, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    @Override
    public String toString() {
        return label + fileName;
    }

    // decodes the XOR-obfuscated label
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with a key picked by its index modulo 5; index 7 gives 7 % 5 =
        // 2, so key 70.
        for (int i = 0, length = chars.length; length > i; i++)
            chars[i] = (char) (chars[i] ^
                    (i % 5 == 0 ? 67 : i % 5 == 1 ? 90 : i % 5 == 2 ? 70 : i % 5 == 3 ? 123 : 19));
        label = (new String(chars)).intern();
    }
}
