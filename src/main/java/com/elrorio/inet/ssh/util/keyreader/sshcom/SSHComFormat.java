/*
 * Parses ssh.com private key files into a Record that is still encrypted. It then decrypts the
 * Record and hands it to the first subclass whose algorithm prefix matches the record's key type.
 * Subclasses supply only that prefix and the step from the decrypted record to a KeyPairSpec.
 * parse reads the text framing and the binary header, readLine joins continued lines, and unquote
 * strips quotes from header values.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Private key files of the ssh.com format: "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----", header lines
 * ("Name: value", continued by a trailing backslash), the base64 body and the END line. The body is
 * uint32 magic 0x3f6ff9eb, uint32 total length, string key type, string cipher, string key data.
 */
public abstract class SSHComFormat {
    public static boolean flag;

    public static final int MAGIC = 0x3f6ff9eb;
    private static final String BEGIN = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String END = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    /** Reads the record of a key file, still encrypted. */
    public static Record parse(InputStream in) throws IOException {
        // The framing is plain ASCII; the binary part is recovered from base64 only.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
        String line;
        // Lines before the BEGIN line are skipped, comparing each trimmed line. Reaching the end
        // of input first is a FormatException.
        do {
            line = reader.readLine();
            if (line == null) {
                throw new FormatException("no " + BEGIN);
            }
        } while (!line.trim().equals(BEGIN));
        Map headers = new HashMap();
        StringBuffer body = new StringBuffer();
        while (!(line = readLine(reader)).equals(END)) {
            int colon = line.indexOf(": ");
            // Once any body text has been collected, later lines go to the body even if they
            // contain ": ", so headers are only taken from the top.
            if (body.length() == 0 && colon > 0) {
                headers.put(line.substring(0, colon), unquote(line.substring(colon + 2)));
            } else {
                body.append(line);
            }
        }
        DataReader data;
        try {
            // Body lines were trimmed and joined without separators, so the basic decoder sees no
            // line breaks. Invalid base64 becomes a FormatException.
            data = new DataReader(new ByteArrayInputStream(Base64.getDecoder().decode(body.toString())));
        } catch (IllegalArgumentException e) {
            throw new FormatException(e.getMessage());
        }
        if (data.readInt() != MAGIC) {
            throw new FormatException("bad magic number");
        }
        // The total length is read only to move past it; it is not checked.
        data.readInt();
        String keyType = new String(data.readStringAsByteArray(), "US-ASCII");
        String cipher = new String(data.readStringAsByteArray(), "US-ASCII");
        // The key data is still encrypted here; readKeyPair decrypts it.
        return new Record(keyType, cipher, headers, data.readStringAsByteArray());
    }

    private static String readLine(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new FormatException("no " + END);
        }
        line = line.trim();
        // A trailing backslash is dropped and the next line appended, recursively, so a line ab\
        // followed by cd gives abcd. End of input inside a continuation also throws.
        return line.endsWith("\\") ? line.substring(0, line.length() - 1) + readLine(reader) : line;
    }

    private static String unquote(String value) {
        // Quotes are stripped only when the value has at least two characters and both starts and
        // ends with a quote, so a lone quote stays.
        return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }

    /** Reads and decrypts a key file and restores its key pair with the format of its key type. */
    public static KeyPair readKeyPair(InputStream in, String passphrase) throws IOException {
        // Decryption happens before a format is chosen. It uses the cipher named in the record and
        // a key factory built from the passphrase.
        Record record = parse(in).decrypt(new CipherFactory(), new KeyFactory(passphrase));
        // Formats are tried in this order and matched by prefix of the record's key type, so the
        // first matching prefix wins.
        SSHComFormat[] formats = {new DSAFormat(), new RSAFormat()};
        for (int i = 0; i < formats.length; i++) {
            if (record.getAlgorithm().startsWith(formats[i].getAlgorithm())) {
                try {
                    return formats[i].restoreKeyPair(record).getKeyPair();
                } catch (java.security.GeneralSecurityException e) {
                    // Key-building failures are rethrown as FormatException, keeping only their
                    // text.
                    throw new FormatException(e.toString());
                }
            }
        }
        throw new FormatException("unsupported key type " + record.getAlgorithm());
    }
}
