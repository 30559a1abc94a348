/*
 * Builds and parses SSH_MSG_CHANNEL_OPEN, which names no existing channel and so extends Message
 * directly instead of SshMsgChannel. Its fields are the channel type string, then the sender
 * channel, window and maximum packet as uint32 values, kept in that order by both readFrom and
 * writeTo.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_OPEN: channel type, sender channel, initial window size, maximum packet size.
 */
public class SshMsgChannelOpen extends Message {
    public static final int TYPE = 90;

    private final String channelType;
    /**
     * The sender's own channel number, which the peer then uses as the recipient.
     */
    private final long sender;
    /**
     * Bytes the sender can take in before it needs a WINDOW_ADJUST.
     */
    private final long window;
    private final long maxPacket;

    public static SshMsgChannelOpen readFrom(SshReader reader) throws IOException {
        // Java evaluates arguments left to right, so the four reads follow the wire order of the
        // fields.
        return new SshMsgChannelOpen(reader.readString(), reader.readUint32(), reader.readUint32(), reader.readUint32());
    }

    public SshMsgChannelOpen(String channelType, long sender, long window, long maxPacket) {
        super(TYPE);
        this.channelType = channelType;
        this.sender = sender;
        this.window = window;
        this.maxPacket = maxPacket;
    }

    public String getChannelType() {
        return channelType;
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
        // Must mirror readFrom field for field; reordering either one breaks the exchange.
        writer.writeString(channelType);
        writer.writeUint32(sender);
        writer.writeUint32(window);
        writer.writeUint32(maxPacket);
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_OPEN " + channelType + " sender=" + sender + " window=" + window;
    }
}
