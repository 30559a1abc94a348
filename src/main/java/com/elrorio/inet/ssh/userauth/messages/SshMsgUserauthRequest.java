/*
 * Holds one authentication request and converts it to and from its payload. The three leading
 * strings are decoded, while everything after them is kept as opaque bytes for the method's own
 * code to interpret.
 */
package com.elrorio.inet.ssh.userauth.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_USERAUTH_REQUEST (RFC 4252): user name, service name, method name, then the method's own
 * fields, kept as bytes (for "password": boolean FALSE, string password).
 */
public class SshMsgUserauthRequest extends Message {
    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    private final byte[] fields;

    public static SshMsgUserauthRequest readFrom(InputStream in) throws IOException {
        SshReader reader = new SshReader(in);
        // Arguments are evaluated left to right, so the strings are read as user, service and
        // method in that order. readAllBytes then takes everything left in the stream, so the
        // stream must end where the message ends.
        return new SshMsgUserauthRequest(reader.readString(), reader.readString(), reader.readString(),
                in.readAllBytes());
    }

    public SshMsgUserauthRequest(String user, String service, String method, byte[] fields) {
        super(TYPE);
        this.user = user;
        this.service = service;
        this.method = method;
        this.fields = fields;
    }

    public String getUser() {
        return user;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getFields() {
        // Returns the stored array itself, not a copy, so changes made by a caller show in this
        // message.
        return fields;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(user);
        writer.writeString(service);
        writer.writeString(method);
        // The fields go out raw with no length prefix, so they must already be in wire form, for
        // example the byte 0 and then the password as an SSH string.
        writer.write(fields);
    }

    @Override
    public String toString() {
        // The method fields are left out, so a password carried there is never printed.
        return "SSH_MSG_USERAUTH_REQUEST " + user + " " + service + " " + method;
    }
}
