/*
 * Base for messages addressed to an existing channel. It holds the recipient channel number and
 * writes it as a uint32 right after what Message.writeTo writes, ahead of any subclass field.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * A channel message (RFC 4254): its first field is the recipient channel.
 */
public abstract class SshMsgChannel extends Message {
    private final long recipient;

    protected SshMsgChannel(int type, long recipient) {
        super(type);
        this.recipient = recipient;
    }

    public long getRecipient() {
        return recipient;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        // Subclasses call this before writing their own fields, so the recipient always comes
        // first after the type.
        super.writeTo(writer);
        writer.writeUint32(recipient);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " recipient=" + recipient;
    }
}
