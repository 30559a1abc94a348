/*
 * Carries a channel request whose type-specific fields are never decoded. readFrom keeps every
 * byte after the want-reply flag as raw fields, and writeTo writes them back unchanged, so any
 * request type survives a round trip. subsystem builds those field bytes for the one request type
 * that is made here.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_CHANNEL_REQUEST: recipient channel, request type, want reply, then the request's own
 * fields, kept as bytes (for "subsystem": string subsystem name).
 */
public class SshMsgChannelRequest extends SshMsgChannel {
    public static final int TYPE = 98;

    private final String requestType;
    private final boolean wantReply;
    private final byte[] fields;

    /**
     * Takes an InputStream rather than an SshReader because the trailing fields come from
     * readAllBytes, which reads to the end of the stream. The stream must therefore end exactly
     * where this message ends, as the per-packet body stream does.
     */
    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        SshReader reader = new SshReader(in);
        long recipient = reader.readUint32();
        String requestType = reader.readString();
        // Reads the flag straight from the stream: bytes 1 to 255 give true, 0 gives false, and
        // end of stream (-1) also gives false.
        boolean wantReply = in.read() > 0;
        return new SshMsgChannelRequest(recipient, requestType, wantReply, in.readAllBytes());
    }

    public SshMsgChannelRequest(long recipient, String requestType, boolean wantReply, byte[] fields) {
        super(TYPE, recipient);
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.fields = fields;
    }

    /** A "subsystem" request that wants a reply. */
    public static SshMsgChannelRequest subsystem(long recipient, String name) throws IOException {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        // The fields hold the name as one SSH string, which is a uint32 length followed by the
        // name's bytes.
        new SshWriter(fields).writeString(name);
        return new SshMsgChannelRequest(recipient, "subsystem", true, fields.toByteArray());
    }

    public String getRequestType() {
        return requestType;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    public byte[] getFields() {
        return fields;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(requestType);
        // The want-reply flag goes out as a single byte, 1 or 0.
        writer.write(new byte[] {(byte) (wantReply ? 1 : 0)});
        writer.write(fields);
    }

    @Override
    public String toString() {
        return super.toString() + " " + requestType;
    }
}
