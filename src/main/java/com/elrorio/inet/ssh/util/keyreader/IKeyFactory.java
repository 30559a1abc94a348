/*
 * Supplies the passphrase, and the key and IV derived from it, for decrypting a key file.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Makes the key and IV that decrypt a key file from its passphrase.
 */
public interface IKeyFactory {
    String getPassphrase();

    /**
     * keyLength is in bytes; CipherFactory asks for 24 for DESede.
     */
    Key createKey(String algorithm, int keyLength);

    byte[] createIv(int length);
}
