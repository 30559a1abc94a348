/*
 * Turns a passphrase into symmetric key material. The constructor stores the passphrase as encoded
 * bytes, and getPassphrase decodes them back. createKey fills a buffer in 16-byte blocks, each the
 * digest of the passphrase followed by every key byte produced so far, then keeps only the
 * requested length. createIv returns a fresh zero-filled array of the requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final int blockSize = 16;

    private static final String digestAlgorithm = "".intern();

    private static final String charset = "".intern();

    private final byte[] passphraseBytes;

    private static final String errorMessage = "".intern();

    public KeyFactory(String passphrase) {
        Checks.requireNonNull((Object) passphrase);
        try {
            this.passphraseBytes = passphrase.getBytes(KeyFactory.charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(this.passphraseBytes, KeyFactory.charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int keyLength) {
        boolean b = SSHComFormat.flag;
        try {
            MessageDigest miniDigest = MessageDigest.getInstance(KeyFactory.digestAlgorithm);
            byte[] keyBytes = new byte[this.paddedKeyLength(keyLength)];
            int n = 0;
            do {
                // Traced for keyLength 24: the buffer is 32 bytes; at n=0 the block is H(pass); at
                // n=16 it is H(pass || block0); at n=32 the test passes and the first 24 bytes
                // become the key.
                if (n > keyBytes.length - 16) {
                    return new SecretKeySpec(keyBytes, 0, keyLength, algorithm);
                }
                miniDigest.update(this.passphraseBytes);
                miniDigest.update(keyBytes, 0, n);
                // digest() also resets the MessageDigest, so the next block starts from an empty
                // state. Exactly 16 bytes of each digest are copied.
                System.arraycopy(miniDigest.digest(), 0, keyBytes, n, 16);
                n += 16;
            } while (!b);
            return new SecretKeySpec(keyBytes, 0, keyLength, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Rounds the length up to a whole number of 16-byte blocks, at least one block.
     */
    private int paddedKeyLength(int length) {
        boolean b = SSHComFormat.flag;
        int padded = length;
        if (!b) {
            // Lengths of 16 or less, including zero and negative values, become one full block.
            if (padded <= 16) {
                padded = 16;
            }
        }
        int n = padded % 16;
        if (b) {
            return n;
        }
        // For example, 24 leaves a remainder of 8 and is raised to 32, while 32 stays 32.
        if (n != 0) {
            padded += 16 - n;
        }
        return padded;
    }

    public byte[] createIv(int length) {
        // The length must be at least zero, as required through Checks.requireAtLeast.
        Checks.requireAtLeast(length, 0L, KeyFactory.errorMessage);
        return new byte[length];
    }
}
