/*
 * SSH_MSG_CHANNEL_EOF, type 96. Its only field is the recipient, which readFrom reads as one
 * uint32.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_EOF: the sender sends no more data.
 */
public class SshMsgChannelEof extends SshMsgChannel {
    public static final int TYPE = 96;

    public static SshMsgChannelEof readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelEof(reader.readUint32());
    }

    public SshMsgChannelEof(long recipient) {
        super(TYPE, recipient);
    }
}
