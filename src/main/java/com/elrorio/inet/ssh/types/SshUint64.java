/*
 * Reads and writes 64-bit values as two SshUint32 words, high word first.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH "uint64": eight bytes, most significant first (RFC 4251 section 5).
 */
public final class SshUint64 {
    private SshUint64() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // Java evaluates the left operand first, so the high word is read before the low one. A
        // value of 2^63 or more comes back negative.
        return (SshUint32.readLongFrom(in) << 32) | SshUint32.readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        SshUint32.writeLongTo(value >>> 32, out);
        // SshUint32.writeLongTo writes only the low 32 bits, so neither half needs masking.
        SshUint32.writeLongTo(value, out);
    }
}
