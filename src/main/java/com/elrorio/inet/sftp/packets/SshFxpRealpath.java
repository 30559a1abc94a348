/*
 * Models the SSH_FXP_REALPATH request, which carries one path for the server to resolve. readFrom
 * reads the id and the path, decoded with the given charset. It then builds the packet through the
 * private constructor, which keeps the public constructor's null check and sets the id. writeTo
 * appends the path after the superclass output, encoded with the same charset. accept sends the
 * packet to PacketDispatcher.onSshFxpRealpath.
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
 * The SSH_FXP_REALPATH request asks the server for the canonical absolute path.
 * byte      SSH_FXP_REALPATH
 * uint32    id
 * string    path
 */
public class SshFxpRealpath extends SftpPacket implements Dispatchable {

    public static final int TYPE = 16;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRealpath(id, SshString.readValue(in, charset));
    }

    /**
     * Only readFrom calls this: it applies the public constructor's null check, then sets the id
     * received.
     */
    private SshFxpRealpath(long id, String path) {
        this(path);
        setId(id);
    }

    private final String path;

    public SshFxpRealpath(String path) {
        super(TYPE);
        // The cast to Object selects the Object-parameter overload of Checks.notNull.
        Checks.notNull((Object) path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    /**
     * A null dispatcher is rejected before onSshFxpRealpath is called.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpRealpath(this);
    }

    @Override
    public String toString() {
        return "SSH_FXP_REALPATH id=" + getId() + " path=" + path;
    }
}
