/*
 * Converts between BigInteger and the SSH mpint wire form. The length-prefixed framing is left to
 * SshString, so only the byte content is handled here.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH "mpint": a two's complement string, most significant byte first, with no needless
 * leading bytes; zero is the empty string (RFC 4251 section 5).
 */
public final class SshMpint {
    private SshMpint() {
    }

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] value = SshString.readValue(in);
        // An empty value means zero. Otherwise the bytes are read as signed two's complement, so a
        // first byte of 0x80 or more gives a negative number.
        return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        // toByteArray already gives the shortest two's complement form, such as 00 80 for 128.
        // Zero is handled apart because toByteArray would give one 00 byte instead of the empty
        // string.
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
