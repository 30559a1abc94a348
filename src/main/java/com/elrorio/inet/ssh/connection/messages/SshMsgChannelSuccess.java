/*
 * Carries the grant of a channel request, which holds only the recipient channel; readFrom reads
 * that one uint32 after the type byte and passes it to the superclass.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_SUCCESS: a channel request was granted.
 */
public class SshMsgChannelSuccess extends SshMsgChannel {
    public static final int TYPE = 99;

    public static SshMsgChannelSuccess readFrom(SshReader reader) throws IOException {
        return new SshMsgChannelSuccess(reader.readUint32());
    }

    public SshMsgChannelSuccess(long recipient) {
        super(TYPE, recipient);
    }
}
