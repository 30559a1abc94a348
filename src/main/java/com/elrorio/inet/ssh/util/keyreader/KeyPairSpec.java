/*
 * Holds a key pair as two key specifications and turns them into JCA keys on demand, through a
 * KeyFactory of the stored algorithm.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications of a key pair, and their JCA algorithm.
 */
public class KeyPairSpec {
    private final String algorithm;
    private final KeySpec publicKeySpec;
    private final KeySpec privateKeySpec;

    public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
        this.algorithm = algorithm;
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicKeySpec() {
        return publicKeySpec;
    }

    public KeySpec getPrivateKeySpec() {
        return privateKeySpec;
    }

    public KeyPair getKeyPair() throws GeneralSecurityException {
        // A new KeyFactory is looked up on every call, and an unknown algorithm name throws
        // NoSuchAlgorithmException.
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        // Each spec must be a kind that factory accepts, or InvalidKeySpecException is thrown.
        // Every call builds new key objects.
        return new KeyPair(factory.generatePublic(publicKeySpec), factory.generatePrivate(privateKeySpec));
    }
}
