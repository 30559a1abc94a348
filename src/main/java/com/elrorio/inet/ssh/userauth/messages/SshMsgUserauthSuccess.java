/*
 * Represents the success reply of user authentication, which carries no payload beyond its type.
 */
package com.elrorio.inet.ssh.userauth.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

/**
 * SSH_MSG_USERAUTH_SUCCESS.
 */
public class SshMsgUserauthSuccess extends Message {
    public static final int TYPE = 52;

    /**
     * The reader is ignored because there is nothing to read.
     */
    public static SshMsgUserauthSuccess readFrom(SshReader reader) {
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return "SSH_MSG_USERAUTH_SUCCESS";
    }
}
