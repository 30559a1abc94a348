/*
 * Each subclass binds one host-key algorithm name, given to the constructor, to conversions
 * between JCE keys and SSH key and signature blobs. It also handles signing, signature checking
 * and key-pair creation, and every failure is reported as KeyFormatException. verifySignature
 * returns nothing, so a rejection can only surface as that exception.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The wire form of one host-key algorithm: key blobs and signature blobs.
 */
public abstract class KeyFormat {
    public static int counter;

    private final String algorithm;

    protected KeyFormat(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public abstract PublicKey getKeyFrom(byte[] bytes) throws KeyFormatException;

    public abstract byte[] format(PublicKey key) throws KeyFormatException;

    public abstract byte[] getSignatureFrom(byte[] bytes) throws KeyFormatException;

    public abstract byte[] sign(byte[] source, PrivateKey key) throws KeyFormatException;

    /** Verifies signature (first) as the signature of data (second). */
    public abstract void verifySignature(byte[] signature, byte[] data, PublicKey key) throws KeyFormatException;

    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
