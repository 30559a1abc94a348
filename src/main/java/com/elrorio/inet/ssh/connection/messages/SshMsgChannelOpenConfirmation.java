/*
 * Carries the reply that accepts a channel open. readFrom decodes the four uint32 fields that
 * follow the type byte. writeTo emits the same fields again, after whatever the superclass writes
 * for the type and recipient. The recipient goes to the superclass, and sender, window and
 * maxPacket stay here as read-only values.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION: recipient and sender channel, initial window size, maximum packet size.
 */
public class SshMsgChannelOpenConfirmation extends SshMsgChannel {
    public static final int TYPE = 91;

    private final long sender;
    private final long window;
    private final long maxPacket;

    public static SshMsgChannelOpenConfirmation readFrom(SshReader reader) throws IOException {
        // Java evaluates arguments left to right, so the four reads happen in wire order:
        // recipient, sender, window, then maxPacket.
        return new SshMsgChannelOpenConfirmation(reader.readUint32(), reader.readUint32(), reader.readUint32(),
                reader.readUint32());
    }

    public SshMsgChannelOpenConfirmation(long recipient, long sender, long window, long maxPacket) {
        super(TYPE, recipient);
        this.sender = sender;
        this.window = window;
        this.maxPacket = maxPacket;
    }

    public long getSender() {
        return sender;
    }

    public long getWindow() {
        return window;
    }

    public long getMaxPacket() {
        return maxPacket;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(sender);
        writer.writeUint32(window);
        writer.writeUint32(maxPacket);
    }
}
