/*
 * Models the SSH_FXP_OPENDIR request, which carries one path. readFrom reads the id and the path,
 * decoded with the given charset. It then uses the private constructor, which applies the public
 * constructor's null check and sets the id. writeTo appends the path, encoded with the same
 * charset, after the superclass output. accept routes the packet to
 * PacketDispatcher.onSshFxpOpendir.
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
 * The SSH_FXP_OPENDIR request opens a directory for reading.
 * byte      SSH_FXP_OPENDIR
 * uint32    id
 * string    path
 */
public class SshFxpOpendir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 11;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpOpendir(id, SshString.readValue(in, charset));
    }

    private SshFxpOpendir(long id, String path) {
        this(path);
        setId(id);
    }

    private final String path;

    public SshFxpOpendir(String path) {
        super(TYPE);
        // The cast to Object picks the Object-parameter overload of Checks.notNull for the path.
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
     * A null dispatcher is rejected first; the return value is the reply produced by
     * onSshFxpOpendir.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpOpendir(this);
    }

    @Override
    public String toString() {
        return "SSH_FXP_OPENDIR id=" + getId() + " path=" + path;
    }
}
