/*
 * Builds a JCA cipher that decrypts or encrypts a key file, chosen by the cipher name the file
 * records. The key and IV come from an IKeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * The ciphers of key files by their names there: "none" and "3des-cbc".
 */
public class CipherFactory {
    public Cipher createDecipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(algorithm, Cipher.DECRYPT_MODE, keyFactory);
    }

    public Cipher createEncipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(algorithm, Cipher.ENCRYPT_MODE, keyFactory);
    }

    private Cipher create(String algorithm, int mode, IKeyFactory keyFactory) throws GeneralSecurityException {
        // NullCipher passes bytes through unchanged, so unencrypted files take the same path as
        // encrypted ones.
        if (algorithm.equals("none")) {
            return new NullCipher();
        }
        if (!algorithm.equals("3des-cbc")) {
            // Names are matched exactly and case-sensitively; any other name is refused.
            throw new GeneralSecurityException("unsupported key file cipher " + algorithm);
        }
        // With NoPadding the data must be a whole number of 8-byte blocks. The triple-DES key is
        // 24 bytes and the IV is one 8-byte block.
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, keyFactory.createKey("DESede", 24), new IvParameterSpec(keyFactory.createIv(8)));
        return cipher;
    }
}
