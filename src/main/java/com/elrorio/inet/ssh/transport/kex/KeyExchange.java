package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange {
    protected final String algorithm;
    protected final Transport transport;

    protected KeyExchange(String algorithm, Transport transport) {
        Checks.notNull((Object) algorithm);
        Checks.notNull(transport);

        this.algorithm = algorithm;
        this.transport = transport;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Runs the client part of key exchange.
     *
     * @param verifySignature if true, the server's signature of the exchange hash is verified
     * @param keyFormat       key format to use to verify signature
     */
    public abstract KeyCreator runClient(boolean verifySignature, KeyFormat keyFormat) throws IOException;

    /**
     * Runs the server part of key exchange.
     *
     * @param keyPair   host key pair whose private key signs the exchange hash
     * @param keyFormat key format to use to send signature
     */
    public abstract KeyCreator runServer(KeyPair keyPair, KeyFormat keyFormat) throws IOException;

    public static int counter;
}
