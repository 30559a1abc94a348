/*
 * Holds one KEXINIT in the exact form it crosses the wire. readFrom reads the 16-byte cookie, ten
 * US-ASCII strings, a flag byte and a uint32 that follow the type byte. writeTo writes the same
 * fields back in the same order after the type byte. AlgorithmSuite reads the lists by the index
 * constants. The only reader form here takes an InputStream, so Transport parses incoming KEXINITs
 * through it.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1): cookie, ten name-lists, first_kex_packet_follows and a
 * reserved uint32. The name-lists are kept as they came, so the message writes back the same bytes
 * that the exchange hash takes.
 */
public class SshMsgKexInit extends Message {
    public static final int TYPE = 20;
    /** Indexes of the name-lists. */
    public static final int KEX = 0;
    public static final int HOST_KEY = 1;
    public static final int CIPHER_C2S = 2;
    public static final int CIPHER_S2C = 3;
    public static final int MAC_C2S = 4;
    public static final int MAC_S2C = 5;
    public static final int COMPRESSION_C2S = 6;
    public static final int COMPRESSION_S2C = 7;
    public static final int LANGUAGE_C2S = 8;
    public static final int LANGUAGE_S2C = 9;

    private final byte[] cookie;
    private final String[] nameLists;
    private final boolean firstKexFollows;
    private final long reserved;

    public static SshMsgKexInit readFrom(InputStream stream) throws IOException {
        Checks.notNull(stream);
        byte[] cookie = new byte[16];
        // readFully throws EOFException when fewer than 16 bytes remain.
        new DataInputStream(stream).readFully(cookie);
        String[] nameLists = new String[10];
        for (int i = 0; i < nameLists.length; i++) {
            nameLists[i] = SshString.readValue(stream, "US-ASCII");
        }
        // Any nonzero byte counts as true.
        boolean follows = SshByte.readIntFrom(stream) != 0;
        return new SshMsgKexInit(cookie, nameLists, follows, SshUint32.readLongFrom(stream));
    }

    /**
     * Stores the arrays as given; writeTo writes one string for each entry of nameLists, so it
     * needs exactly ten entries to produce a well-formed message.
     */
    public SshMsgKexInit(byte[] cookie, String[] nameLists, boolean firstKexFollows, long reserved) {
        super(TYPE);
        Checks.notNull(cookie);
        Checks.notNull(nameLists);
        this.cookie = cookie;
        this.nameLists = nameLists;
        this.firstKexFollows = firstKexFollows;
        this.reserved = reserved;
    }

    /** The comma-separated names of one list. */
    public String getNameList(int index) {
        return nameLists[index];
    }

    public boolean isFirstKexFollows() {
        return firstKexFollows;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        stream.write(cookie);
        for (int i = 0; i < nameLists.length; i++) {
            SshString.writeValue(nameLists[i], "US-ASCII", stream);
        }
        // The flag goes out as exactly 1 or 0, whatever nonzero byte was read.
        stream.write(firstKexFollows ? 1 : 0);
        SshUint32.writeLongTo(reserved, stream);
    }

    @Override
    public String toString() {
        // Separating the lists with " ; " keeps empty lists visible in the output.
        return "SSH_MSG_KEXINIT " + String.join(" ; ", nameLists);
    }
}
