/*
 * Carries a window adjustment. readFrom decodes the two uint32 values that follow the type byte,
 * the recipient and then the byte count. writeTo appends the count after what the superclass
 * writes.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST: the receiver may send this many more bytes.
 */
public class SshMsgChannelWindowAdjust extends SshMsgChannel {
    public static final int TYPE = 93;

    private final long bytes;

    public static SshMsgChannelWindowAdjust readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelWindowAdjust(reader.readUint32(), reader.readUint32());
    }

    public SshMsgChannelWindowAdjust(long recipient, long bytes) {
        super(TYPE, recipient);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(bytes);
    }
}
