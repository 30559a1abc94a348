/*
 * Turns the K and H of one key exchange into key material of any length. Transport's cipher and
 * mac methods call createKey once per letter, passing the session id. All calls share one
 * MessageDigest, so they must not run concurrently, and each call begins by resetting it.
 */
package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;

/**
 * Derives the session keys from the shared secret K and the exchange hash H (RFC 4253 section 7.2):
 * HASH(K || H || letter || session_id), extended by HASH(K || H || K1 || ...) to the length asked for.
 */
public class KeyCreator {
    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    /** sharedSecret is K in its mpint encoding. */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    /**
     * Example with SHA-1 (20 bytes) and length 32: the first hash gives 20 bytes, one more round
     * of HASH(K || H || K1) brings it to 40, and the first 32 bytes are returned. Any length up to
     * the digest size needs only one hash, and a length of 0 returns an empty array.
     */
    public byte[] createKey(char letter, byte[] sessionId, int length) {
        // The reset drops any input left over from an earlier, unfinished use of the shared
        // digest.
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        while (key.length < length) {
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            // Each extra round hashes all the bytes made so far, K1 || K2 || ..., as its input.
            digest.update(key);
            byte[] more = digest.digest();
            byte[] longer = new byte[key.length + more.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(more, 0, longer, key.length, more.length);
            key = longer;
        }
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }
}
