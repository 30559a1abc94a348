/*
 * SSH_MSG_CHANNEL_CLOSE, type 97. Its only field is the recipient, which readFrom reads as one
 * uint32.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_CLOSE: the sender closes the channel.
 */
public class SshMsgChannelClose extends SshMsgChannel {
    public static final int TYPE = 97;

    public static SshMsgChannelClose readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelClose(reader.readUint32());
    }

    public SshMsgChannelClose(long recipient) {
        super(TYPE, recipient);
    }
}
