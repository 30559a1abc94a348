/*
 * Rebuilds a DSA key pair from a Record's key data for the SSHComFormat base class. restoreKeyPair
 * opens the length-prefixed inner blob with a second DataReader and reads its mpints in stored
 * order. p, q and g are then shared by the public spec, built with y, and the private spec, built
 * with x.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * SSH.COM DSA Format.
 */
public class DSAFormat extends SSHComFormat {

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
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        boolean b = SSHComFormat.flag;
        DataReader array = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // Only the bytes inside the first length-prefixed string are parsed, so any bytes after it
        // in the key data are ignored.
        DataReader dataReader = new DataReader(new ByteArrayInputStream(array.readStringAsByteArray()));
        // leading value is skipped
        dataReader.readMpint();
        BigInteger p = dataReader.readMpint();
        // The stored order puts g before q, while both DSA spec constructors take (value, p, q,
        // g).
        BigInteger g = dataReader.readMpint();
        BigInteger q = dataReader.readMpint();
        BigInteger y = dataReader.readMpint();
        BigInteger x = dataReader.readMpint();
        KeyPairSpec keyPairSpec = new KeyPairSpec(DSAFormat.algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        if (b) {
            Checks.enabled = !Checks.enabled;
        }
        return keyPairSpec;
    }
}
