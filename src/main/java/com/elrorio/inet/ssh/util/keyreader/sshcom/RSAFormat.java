/*
 * Rebuilds an RSA key pair from a Record's key data. The length-prefixed inner blob holds three
 * mpints, read in sequence with a second DataReader. The modulus is shared by the public spec,
 * paired with the public exponent, and the private spec, paired with the private exponent.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key format.
 */
public class RSAFormat extends SSHComFormat {

    private static final String algorithm = "".intern();

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected KeyPairSpec restoreKeyPair(Record keyPair) throws IOException {
        boolean b = SSHComFormat.flag;
        DataReader array = new DataReader(new ByteArrayInputStream(keyPair.getKeyPairData()));
        DataReader dataReader = new DataReader(new ByteArrayInputStream(array.readStringAsByteArray()));
        // The stored order is public exponent, private exponent, modulus, while both RSA spec
        // constructors take the modulus first.
        BigInteger publicExponent = dataReader.readMpint();
        BigInteger privateExponent = dataReader.readMpint();
        BigInteger modulus = dataReader.readMpint();
        KeyPairSpec keyPairSpec = new KeyPairSpec(RSAFormat.algorithm, new RSAPublicKeySpec(modulus, publicExponent), new RSAPrivateKeySpec(modulus, privateExponent));
        if (Checks.enabled) {
            SSHComFormat.flag = !b;
        }
        return keyPairSpec;
    }
}
