/*
 * Base of every message: it holds the type and writes it as the first byte. Subclasses add their
 * own fields by overriding one of the two writeTo forms, and Transport's writePacket calls
 * whichever form is overridden.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message: its type byte, then the fields that each subclass writes. Each message is read
 * by a static {@code readFrom(InputStream)}, or {@code readFrom(SshReader)}, that starts after the
 * type byte.
 */
public abstract class Message {
    protected int type;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeTo(OutputStream out) throws IOException {
        // OutputStream.write keeps only the low 8 bits of type.
        out.write(type);
    }

    public void writeTo(SshWriter writer) throws IOException {
        writer.write(new byte[] {(byte) type});
    }
}
