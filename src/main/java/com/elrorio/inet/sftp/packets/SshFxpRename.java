/*
 * Models the SSH_FXP_RENAME request, which carries an old path and a new path. readFrom reads the
 * id and then both paths, decoded with the given charset. It sets the id on the finished packet.
 * writeTo writes oldpath before newpath after the superclass output, matching the read order.
 * accept routes the packet to PacketDispatcher.onSshFxpRename and returns the reply it produces.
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
 * The SSH_FXP_RENAME request renames a file or directory.
 * byte      SSH_FXP_RENAME
 * uint32    id
 * string    oldpath
 * string    newpath
 */
public class SshFxpRename extends SftpPacket implements Dispatchable {

    public static final int TYPE = 18;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // oldpath is read before newpath because Java evaluates arguments left to right; swapping
        // the two calls would swap the paths.
        SftpPacket packet = new SshFxpRename(SshString.readValue(in, charset), SshString.readValue(in, charset));
        packet.setId(id);
        return packet;
    }

    private final String oldPath;
    private final String newPath;

    /**
     * Both paths must be non-null, because writeTo encodes each without further checks.
     */
    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        Checks.notNull((Object) oldPath);
        Checks.notNull((Object) newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(oldPath, charset, out);
        SshString.writeValue(newPath, charset, out);
    }

    /**
     * Rejects a null dispatcher, then returns whatever onSshFxpRename produces.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpRename(this);
    }

    @Override
    public String toString() {
        return "SSH_FXP_RENAME id=" + getId() + " oldpath=" + oldPath + " newpath=" + newPath;
    }
}
