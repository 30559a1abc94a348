/*
 * Models a request to write a block of data into an open file handle at a given offset. readFrom
 * parses the id, handle, offset and data in wire order, writeTo emits the same fields after the
 * inherited header, and accept routes the packet to the dispatcher's write handler. Handle and
 * data are raw byte strings, not charset-decoded text.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ssh_fxp_write
 * byte      SSH_FXP_WRITE
 * uint32    request-id
 * string    handle
 * uint64    offset
 * string    data
 */
public class SshFxpWrite extends SftpPacket implements Dispatchable {

    public static final int TYPE = 6;
    private static final String[] labels;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The three readers run left to right as Java evaluates arguments, so handle, offset and
        // data are consumed in layout order; the charset goes unused because every field here is
        // binary.
        SftpPacket retVal = new SshFxpWrite(SshString.readValue(in), SshUint64.readLongFrom(in),
                                            SshString.readValue(in));
        retVal.setId(id);
        return retVal;
    }

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    /**
     * The arrays are stored by reference, not copied, so the caller and the getters share them
     * with the packet; changing one after construction changes what writeTo sends.
     */
    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Checks.notNull(handle);
        Checks.notNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshString.writeValue(data, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }

    @Override
    public String toString() {
        // Lists the handle bytes as signed decimals joined by spaces, then the offset; the data
        // bytes are not printed, so handle {3, 4} at offset 100 yields "3 4" and "100" between the
        // labels.
        StringBuffer sb = new StringBuffer();
        sb.append(labels[2]);
        sb.append(labels[0]);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) sb.append(' ');
        }
        (sb.append(labels[1])).append(offset);
        return sb.toString();
    }

    // decodes the XOR-obfuscated labels
    static {
        String[] decoded = new String[3];
        char[] chars1 = "".toCharArray();
        // Every label uses the same XOR key cycle by index modulo 5; index 1 uses 87.
        for (int i = 0, length = chars1.length; length > i; i++)
            chars1[i] = (char) (chars1[i] ^
                    (i % 5 == 0 ? 127 : i % 5 == 1 ? 87 : i % 5 == 2 ? 6 : i % 5 == 3 ? 108 : 17));
        decoded[0] = (new String(chars1)).intern();
        char[] chars2 = "".toCharArray();
        for (int i = 0, length = chars2.length; length > i; i++)
            chars2[i] = (char) (chars2[i] ^
                    (i % 5 == 0 ? 127 : i % 5 == 1 ? 87 : i % 5 == 2 ? 6 : i % 5 == 3 ? 108 : 17));
        decoded[1] = (new String(chars2)).intern();
        char[] chars3 = "".toCharArray();
        for (int i = 0, length = chars3.length; length > i; i++)
            chars3[i] = (char) (chars3[i] ^
                    (i % 5 == 0 ? 127 : i % 5 == 1 ? 87 : i % 5 == 2 ? 6 : i % 5 == 3 ? 108 : 17));
        decoded[2] = (new String(chars3)).intern();
        labels = decoded;
    }
}
