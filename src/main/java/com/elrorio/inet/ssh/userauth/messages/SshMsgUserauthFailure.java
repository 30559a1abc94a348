/*
 * Holds the failure reply of user authentication and converts it to and from its payload after the
 * message type. The payload is a name-list string of methods, then one boolean byte.
 */
package com.elrorio.inet.ssh.userauth.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_USERAUTH_FAILURE: the methods that can continue, and whether the request partly succeeded.
 */
public class SshMsgUserauthFailure extends Message {
    public static final int TYPE = 51;

    private final String methods;
    private final boolean partialSuccess;

    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
        // The string is read through SshReader, then one byte from the same stream. Any nonzero
        // byte means true, and end of stream (-1) gives false.
        return new SshMsgUserauthFailure(new SshReader(in).readString(), in.read() > 0);
    }

    public SshMsgUserauthFailure(String methods, boolean partialSuccess) {
        super(TYPE);
        this.methods = methods;
        this.partialSuccess = partialSuccess;
    }

    public String getMethods() {
        return methods;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(methods);
        // The boolean goes out as the single byte 1 or 0.
        writer.write(new byte[] {(byte) (partialSuccess ? 1 : 0)});
    }

    @Override
    public String toString() {
        // Only the method list is shown; the partial-success flag is left out.
        return "SSH_MSG_USERAUTH_FAILURE " + methods;
    }
}
