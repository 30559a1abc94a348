/*
 * Carries the refusal of a channel open. readFrom takes the recipient, the reason code and the
 * description that follow the type byte. writeTo writes them back after the superclass fields,
 * followed by an empty language tag. Only the description has a getter, and toString shows the
 * reason code next to it.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;

/**
 * SSH_MSG_CHANNEL_OPEN_FAILURE: recipient channel, reason code, description, language tag.
 */
public class SshMsgChannelOpenFailure extends SshMsgChannel {
    public static final int TYPE = 92;

    private final long reason;
    private final String description;

    public static SshMsgChannelOpenFailure readFrom(SshReader reader) throws IOException {
        SshMsgChannelOpenFailure message = new SshMsgChannelOpenFailure(reader.readUint32(), reader.readUint32(),
                reader.readString());
        // The language tag is read only to move past it, and it is not kept.
        reader.readString();
        return message;
    }

    public SshMsgChannelOpenFailure(long recipient, long reason, String description) {
        super(TYPE, recipient);
        this.reason = reason;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(reason);
        writer.writeString(description);
        // Always sends an empty language tag, whatever tag was read.
        writer.writeString("");
    }

    @Override
    public String toString() {
        return super.toString() + " reason=" + reason + " " + description;
    }
}
