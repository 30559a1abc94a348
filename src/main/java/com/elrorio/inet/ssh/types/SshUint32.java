/*
 * Reads and writes big-endian 32-bit unsigned values one byte at a time. Reads are widened to long
 * so that values of 2^31 and above stay positive, and the int forms wrap the long ones.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH "uint32": four bytes, most significant first (RFC 4251 section 5).
 */
public final class SshUint32 {
    private SshUint32() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Each pass shifts in the next byte, so bytes 00 00 01 02 give 258.
            value = (value << 8) | SshByte.readIntFrom(in);
        }
        return value;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        // The cast keeps the low 32 bits, so FF FF FF FF reads as -1 here but as 4294967295 from
        // readLongFrom.
        return (int) readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        for (int shift = 24; shift >= 0; shift -= 8) {
            // OutputStream.write keeps only the low 8 bits of its argument, so just the lowest
            // four bytes of value go out, high byte first.
            out.write((int) (value >>> shift));
        }
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        // The int is sign-extended, but only its low 32 bits are written, so -1 goes out as FF FF
        // FF FF.
        writeLongTo(value, out);
    }
}
