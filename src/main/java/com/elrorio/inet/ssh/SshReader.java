/*
 * Wraps one input stream and reads SSH fields from it one after another, so callers must call the
 * methods in the order the message lays out its fields.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SSH data types from a message body; strings are decoded in UTF-8 (RFC 4251 section 5).
 */
public class SshReader {
    private final InputStream in;

    public SshReader(InputStream in) {
        this.in = in;
    }

    public byte[] readStringAsByteArray() throws IOException {
        // Returns the string's bytes undecoded, for binary fields such as channel data.
        return SshString.readValue(in);
    }

    public String readString() throws IOException {
        return SshString.readValue(in, "UTF-8");
    }

    public long readUint32() throws IOException {
        // Returned as a long so that values up to 2^32 - 1 stay positive.
        return SshUint32.readLongFrom(in);
    }
}
