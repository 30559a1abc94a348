/*
 * SSH_MSG_CHANNEL_FAILURE, type 100: the reply refusing a channel request. Its only field is the
 * recipient, read as one uint32.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_FAILURE: a channel request was refused.
 */
public class SshMsgChannelFailure extends SshMsgChannel {
    public static final int TYPE = 100;

    public static SshMsgChannelFailure readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelFailure(reader.readUint32());
    }

    public SshMsgChannelFailure(long recipient) {
        super(TYPE, recipient);
    }
}
