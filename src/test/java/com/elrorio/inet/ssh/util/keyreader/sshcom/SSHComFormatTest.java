/*
 * Builds a small SSH.com private key file in a temporary folder. It checks that SSHComFormat.parse
 * reads the file's algorithm, cipher name and folded comment, and that DSAFormat rebuilds the five
 * DSA numbers from the parsed record. keyFile assembles the binary body with the mpint and string
 * helpers, then base64-encodes it between the armour lines. Its magic parameter lets the second
 * test write a wrong magic number and expect FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.util.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SSHComFormatTest {
    @TempDir
    Path dir;

    /**
     * Writes the bit count as a 32-bit word, then the big-endian magnitude. When toByteArray adds
     * a leading zero sign byte, that byte is skipped: 200 gives 00 C8, and only C8 is written. A
     * value of 23 gives bit count 5 and a single byte.
     */
    private static void mpint(DataOutputStream out, long value) throws Exception {
        byte[] bytes = BigInteger.valueOf(value).toByteArray();
        out.writeInt(BigInteger.valueOf(value).bitLength());
        out.write(bytes, bytes[0] == 0 ? 1 : 0, bytes[0] == 0 ? bytes.length - 1 : bytes.length);
    }

    private static void string(DataOutputStream out, byte[] value) throws Exception {
        out.writeInt(value.length);
        out.write(value);
    }

    private Path keyFile(int magic) throws Exception {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        DataOutputStream key = new DataOutputStream(inner);
        key.writeInt(0);
        // The test below expects p=23, g=4, q=11, y=9 and x=3, so this is the order in which
        // DSAFormat reads them.
        for (long v : new long[] {23, 4, 11, 9, 3}) { // p, g, q, y, x
            mpint(key, v);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The numbers are wrapped once more as a length-prefixed string, which becomes the key
        // data field written below.
        string(new DataOutputStream(data), inner.toByteArray());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(magic);
        out.writeInt(0);
        string(out, "dl-modp{sign{dsa-nist-sha1},dh{plain}}".getBytes());
        string(out, "none".getBytes());
        string(out, data.toByteArray());
        // Lines of 40 characters make the parser join base64 that spans several lines.
        String base64 = Base64.getMimeEncoder(40, "\n".getBytes()).encodeToString(body.toByteArray());
        Path file = dir.resolve("key");
        // The quoted Comment header runs on to the next line after a backslash. The test expects
        // "a long comment", so the quotes, the backslash, the line break and the continuation's
        // leading space are all dropped.
        Files.writeString(file, "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----\n"
                + "Comment: \"a long \\\n comment\"\n" + base64 + "\n---- END SSH2 ENCRYPTED PRIVATE KEY ----\n");
        return file;
    }

    @Test
    void parsesAKeyFileAndRestoresItsDsaKeys() throws Exception {
        Record record;
        try (InputStream in = new FileInputStream(keyFile(SSHComFormat.MAGIC).toFile())) {
            record = SSHComFormat.parse(in);
        }
        assertEquals("dl-modp{sign{dsa-nist-sha1},dh{plain}}", record.getAlgorithm());
        assertEquals("none", record.getEncryptionAlgorithm());
        assertEquals("a long comment", record.getComment("Comment"));
        KeyPairSpec spec = new DSAFormat().restoreKeyPair(record);
        DSAPublicKeySpec pub = (DSAPublicKeySpec) spec.getPublicKeySpec();
        DSAPrivateKeySpec priv = (DSAPrivateKeySpec) spec.getPrivateKeySpec();
        assertEquals(BigInteger.valueOf(23), pub.getP());
        assertEquals(BigInteger.valueOf(11), pub.getQ());
        assertEquals(BigInteger.valueOf(4), pub.getG());
        assertEquals(BigInteger.valueOf(9), pub.getY());
        assertEquals(BigInteger.valueOf(3), priv.getX());
    }

    @Test
    void badMagicNumberFails() throws Exception {
        try (InputStream in = new FileInputStream(keyFile(0x12345678).toFile())) {
            assertThrows(FormatException.class, () -> SSHComFormat.parse(in));
        }
    }
}
