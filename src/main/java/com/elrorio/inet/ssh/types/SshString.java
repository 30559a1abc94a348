/*
 * Reads and writes SSH strings as raw byte arrays or, through a named charset, as Java strings.
 * The length prefix goes through SshUint32, and the text forms wrap the byte forms.
 */
package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH "string": a uint32 length and that many bytes (RFC 4251 section 5).
 */
public final class SshString {
    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        // The length is unsigned and can reach 4294967295, so anything past this cap is refused
        // before an array is allocated or the int cast could turn negative.
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException("string too long: " + length);
        }
        byte[] value = new byte[(int) length];
        // readFully blocks until every byte is in or throws EOFException. The DataInputStream
        // wrapper is never closed, so the caller's stream stays open.
        new DataInputStream(in).readFully(value);
        return value;
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charset);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        // The charset is taken by name, so an unknown name throws UnsupportedEncodingException.
        writeValue(value.getBytes(charset), out);
    }
}
