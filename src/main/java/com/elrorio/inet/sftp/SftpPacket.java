/*
 * The id stays 0 until SftpClient.request assigns one just before sending; writeTo emits the type
 * as one byte and the id as a uint32.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP packet: a type byte and a request id, then the body that each subclass writes.
 * Each subclass reads itself with a static {@code readFrom(InputStream, String)} that starts
 * after the type byte.
 */
public abstract class SftpPacket {
    protected int type;
    /**
     * Held as a long so the whole unsigned 32-bit range fits.
     */
    private long id;

    protected SftpPacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void writeTo(OutputStream out, String enc) throws IOException {
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }
}
