/*
 * Encodes SSH wire values onto one wrapped stream, handing strings to SshString and 32-bit
 * integers to SshUint32, while write passes bytes through unchanged.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH data types to a message body; strings are encoded in UTF-8 (RFC 4251 section 5).
 */
public class SshWriter {
    /**
     * Every method writes straight to this stream; none flushes or closes it.
     */
    private final OutputStream out;

    public SshWriter(OutputStream out) {
        this.out = out;
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    public void writeString(String value) throws IOException {
        SshString.writeValue(value, "UTF-8", out);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    /**
     * Adds nothing around the bytes, so the caller supplies any framing.
     */
    public void write(byte[] bytes) throws IOException {
        out.write(bytes);
    }
}
