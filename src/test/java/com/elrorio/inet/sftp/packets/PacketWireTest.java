/*
 * Checks the SFTP packet classes by writing each to bytes and reading it back. writeTo emits a
 * leading type byte followed by the body, while the matching static readFrom reads only the body,
 * so roundTrip strips that byte before handing over the rest. Re-encoding the decoded packet and
 * comparing with the first encoding catches any field written in one form and read in another.
 */
package com.elrorio.inet.sftp.packets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir4;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Map;
import org.junit.jupiter.api.Test;

class PacketWireTest {
    /**
     * Matches the shape of the static readFrom methods so each can be passed as a method
     * reference.
     */
    interface Reader {
        SftpPacket read(InputStream in, String charset) throws Exception;
    }

    private static byte[] wire(SftpPacket packet) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UTF-8 is used throughout so strings such as "ä" take their multi-byte form on the wire.
        packet.writeTo(out, "UTF-8");
        return out.toByteArray();
    }

    /** Writes the packet, checks its type byte, and reads the rest back with the class's readFrom. */
    private static SftpPacket roundTrip(SftpPacket packet, Reader reader) throws Exception {
        byte[] bytes = wire(packet);
        // The first byte is the packet type; masking makes it unsigned before comparison with
        // getType.
        assertEquals(packet.getType(), bytes[0] & 0xff);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes, 1, bytes.length - 1);
        SftpPacket back = reader.read(in, "UTF-8");
        // Nothing may be left unread, proving readFrom consumed exactly the bytes writeTo
        // produced.
        assertEquals(0, in.available());
        assertArrayEquals(bytes, wire(back));
        return back;
    }

    @Test
    void pathWithAttributes() throws Exception {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // 12345678901 exceeds 2^32, so the size must travel as a 64-bit value.
        attrs.setSize(12345678901L);
        // 0040755 includes the directory type bits 040000 on top of 0755, which is why isDirectory
        // comes back true for these version 3 attributes.
        attrs.setPermissions(0040755);
        attrs.setTimes(1000, 2000);
        SshFxpMkdir packet = new SshFxpMkdir("/tmp/ä dir", attrs);
        packet.setId(7);
        SshFxpMkdir back = (SshFxpMkdir) roundTrip(packet, SshFxpMkdir::readFrom);
        assertEquals(7, back.getId());
        assertEquals("/tmp/ä dir", back.getPath());
        assertEquals(12345678901L, back.getAttrs().getSize());
        assertEquals(2000, back.getAttrs().getModifyTime());
        assertTrue(back.getAttrs().isDirectory());

        SftpFileAttributes4 attrs2 = new SftpFileAttributes4();
        attrs2.setType(FileType.DIRECTORY);
        attrs2.setPermissions(0755);
        attrs2.setTimes(3000, 4000);
        // Version 4 attributes carry the type separately, so plain 0755 permissions still read
        // back as a directory.
        SshFxpMkdir4 v4 = (SshFxpMkdir4) roundTrip(new SshFxpMkdir4("d", attrs2), SshFxpMkdir4::readFrom);
        assertTrue(v4.getAttrs().isDirectory());
        assertEquals(4000, v4.getAttrs().getModifyTime());
    }

    @Test
    void handleWithOffsetAndData() throws Exception {
        // An offset of 1 << 40 needs more than 32 bits to survive.
        SshFxpWrite packet = new SshFxpWrite(new byte[] {1, 2, 3}, 1L << 40, "hello".getBytes());
        // 0xfffffffe is above Integer.MAX_VALUE, so the id must come back unchanged as an unsigned
        // 32-bit value held in a long.
        packet.setId(0xfffffffeL);
        SshFxpWrite back = (SshFxpWrite) roundTrip(packet, SshFxpWrite::readFrom);
        assertEquals(0xfffffffeL, back.getId());
        assertArrayEquals(new byte[] {1, 2, 3}, back.getHandle());
        assertEquals(1L << 40, back.getOffset());
        assertArrayEquals("hello".getBytes(), back.getData());
    }

    @Test
    void statusWithMessageAndLanguage() throws Exception {
        // An empty language tag must round-trip as an empty string.
        SshFxpStatus3 packet = new SshFxpStatus3(2, "No such file", "");
        packet.setId(3);
        SshFxpStatus3 back = (SshFxpStatus3) roundTrip(packet, SshFxpStatus3::readFrom);
        assertEquals(2, back.getCode());
        assertEquals("No such file", back.getMessage());
        assertEquals("", back.getLanguageTag());
    }

    @Test
    void versionWithExtensionPairs() throws Exception {
        SshFxpVersion packet = new SshFxpVersion(3, Map.of("posix-rename@openssh.com", "1".getBytes()));
        SshFxpVersion back = (SshFxpVersion) roundTrip(packet, SshFxpVersion::readFrom);
        assertEquals(3, back.getVersion());
        // Extension values come back as byte arrays, hence the cast.
        assertArrayEquals("1".getBytes(), (byte[]) back.getExtensions().get("posix-rename@openssh.com"));
    }

    @Test
    void shortInputFails() throws Exception {
        byte[] bytes = wire(new SshFxpRealpath("/some/path"));
        // The stream starts after the type byte and stops three bytes short of the end, so
        // readFrom must fail with EOFException rather than return a partial path.
        ByteArrayInputStream in = new ByteArrayInputStream(bytes, 1, bytes.length - 4);
        assertThrows(EOFException.class, () -> SshFxpRealpath.readFrom(in, "UTF-8"));
    }
}
