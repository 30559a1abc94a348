/*
 * SSH_MSG_CHANNEL_DATA: the recipient, then the data as a length-prefixed string. readFrom and
 * writeTo use the same order, and the data stays raw bytes both ways.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_DATA: bytes of the channel's stream.
 */
public class SshMsgChannelData extends SshMsgChannel {
    public static final int TYPE = 94;

    private final byte[] data;

    public static SshMsgChannelData readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelData(reader.readUint32(), reader.readStringAsByteArray());
    }

    public SshMsgChannelData(long recipient, byte[] data) {
        super(TYPE, recipient);
        // The array is stored as given, not copied, so the caller must not change it afterwards.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        // Written as an SSH string, so a length prefix comes before the bytes.
        writer.writeString(data);
    }
}
