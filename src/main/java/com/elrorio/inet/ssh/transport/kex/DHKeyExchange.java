/*
 * Runs one Diffie-Hellman key exchange over an SSH transport, as either client or server, and
 * returns a KeyCreator built from the shared secret and exchange hash. The client sends its public
 * value, reads the reply, derives the secret, checks the host key and hash, and may verify the
 * signature. The server mirrors this: it reads the client's value, derives the secret, then signs
 * the hash and replies. Both paths fill the same instance fields in order (key pair, both public
 * values, host key, secret) before computeExchangeHash reads them all. Both run methods are
 * synchronized, so one instance runs one exchange at a time.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {

    /**
     * Together with prime, forms the group given to every generated key pair through paramSpec.
     */
    private static final BigInteger generator;
    private static final BigInteger prime;
    private static final DHParameterSpec paramSpec;
    private static final String defaultAlgorithm;
    private static final String digestAlgorithm;
    public static final String ALGORITHM;

    /**
     * This side's ephemeral DH pair, replaced on each generateKeyPair call; its private exponent
     * is used in computeSharedSecret.
     */
    private KeyPair keyPair = null;
    private BigInteger clientPublicValue = null;
    private BigInteger serverPublicValue = null;
    /**
     * Encoded host key blob, hashed into the exchange hash and, on the client, parsed to verify
     * the signature.
     */
    private byte[] serverHostKey = null;
    /**
     * Shared with each returned KeyCreator, and reset before each hash is computed.
     */
    private final MessageDigest hashDigest;
    /**
     * Held already in mpint encoding, so computeExchangeHash appends it without re-encoding.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);
        try {
            hashDigest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
        // Registers message ids 30 and 31 so the transport can decode init and reply messages into
        // these classes.
        registerMessages();
    }

    private void registerMessages() {
        transport.registerMessage(30, SshMsgKexDhInit.class);
        transport.registerMessage(31, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(boolean verifyHostKey,
                                             KeyFormat keyFormat) throws IOException {
        int counterValue = KeyExchange.counter;
        generateKeyPair();

        clientPublicValue = ((DHPublicKey) keyPair.getPublic()).getY();

        SshMsgKexDhInit sshMsgKexDhInit = new SshMsgKexDhInit(clientPublicValue);
        transport.sendMessage(sshMsgKexDhInit);

        Message message = transport.receiveMessage();
        // Checked before the cast so an unexpected message gives a KeyExchangeException naming its
        // type, not a ClassCastException.
        verifyReply(message);
        SshMsgKexDhReply reply = (SshMsgKexDhReply) message;
        serverPublicValue = reply.getF();

        computeSharedSecret(serverPublicValue);

        this.serverHostKey = reply.getServerHostKey();
        // The host key verifier runs even when verifyHostKey is false; that flag only gates the
        // signature check below.
        verifyHostKey();

        // Must follow the assignments above, because the hash reads serverHostKey, both public
        // values and sharedSecret.
        computeExchangeHash();

        if (verifyHostKey) {
            // The signature is checked over the exchange hash with the key parsed from the same
            // host key blob that was hashed.
            keyFormat.verifySignature(keyFormat.getSignatureFrom(reply.getSignature()),
                    exchangeHash, keyFormat.getKeyFrom(serverHostKey));
        }
        KeyCreator creator = new KeyCreator(sharedSecret, exchangeHash, hashDigest);
        if (Checks.flag) {
            counterValue++;
            KeyExchange.counter = counterValue;
        }
        return creator;
    }

    private void verifyHostKey() throws TransportException {
        // The key is judged against the peer's socket address, so the verifier can map keys per
        // host.
        if (!transport.getHostKeyVerifier().isValidKey(transport.getSocket().getInetAddress(), serverHostKey)) {
            throw new InvalidHostKeyException(stringTable[2]);
        }
    }

    @Override
    public synchronized KeyCreator runServer(KeyPair keyPair, KeyFormat keyFormat) throws IOException {
        int counterValue = KeyExchange.counter;
        generateKeyPair();
        serverPublicValue = ((DHPublicKey) this.keyPair.getPublic()).getY();

        Message message = transport.receiveMessage();
        verifyInit(message);
        clientPublicValue = ((SshMsgKexDhInit) message).getE();

        computeSharedSecret(clientPublicValue);

        // Encoded with keyFormat so the hashed bytes match the blob sent in the reply.
        serverHostKey = keyFormat.format(keyPair.getPublic());
        computeExchangeHash();
        // Signed with the host private key, not the DH key, so the client can tie the exchange to
        // the host key.
        byte[] rawSignature = keyFormat.sign(exchangeHash, keyPair.getPrivate());

        SshMsgKexDhReply reply = new SshMsgKexDhReply(serverHostKey, serverPublicValue, rawSignature);
        transport.sendMessage(reply);
        KeyCreator creator = new KeyCreator(sharedSecret, exchangeHash, hashDigest);
        if (counterValue != 0) {
            Checks.flag = !Checks.flag;
        }
        return creator;
    }

    private void generateKeyPair() throws KeyExchangeException {
        int counterValue = KeyExchange.counter;
        try {
            KeyPairGenerator keyPairGen;
            // The provider name comes from a system property; a blank value after trimming falls
            // back to the default provider.
            String providerName = System.getProperties().getProperty(stringTable[0]);
            if (counterValue == 0) {
                if (providerName != null) {
                    String trimmedName = providerName.trim();
                    if (counterValue == 0) {
                        if (trimmedName.length() == 0) {
                            keyPairGen = KeyPairGenerator.getInstance(defaultAlgorithm);
                        } else {
                            keyPairGen = KeyPairGenerator.getInstance(defaultAlgorithm, trimmedName);
                        }
                    } else {
                        keyPairGen = KeyPairGenerator.getInstance(trimmedName, providerName);
                    }
                } else {
                    keyPairGen = KeyPairGenerator.getInstance(defaultAlgorithm);
                }
            } else {
                keyPairGen = KeyPairGenerator.getInstance(providerName);
            }
            // Fixing the group here keeps every public value modulo the same prime used in
            // computeSharedSecret.
            keyPairGen.initialize(paramSpec);

            // regenerate until the public value lies strictly between 1 and the prime
            BigInteger publicValue;
            do {
                keyPair = keyPairGen.genKeyPair();
                publicValue = ((DHPublicKey) keyPair.getPublic()).getY();
            } while ((publicValue.compareTo(BigInteger.ONE) <= 0 ||
                    publicValue.compareTo(prime) >= 0) && counterValue == 0);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    private void verifyReply(Message message) throws KeyExchangeException {
        if (!(message instanceof SshMsgKexDhReply)) {
            // The message text is followed by the numeric type of the message actually received.
            throw new KeyExchangeException(stringTable[1] + message.getType());
        }
    }

    private void verifyInit(Message message) throws KeyExchangeException {
        if (!(message instanceof SshMsgKexDhInit)) {
            throw new KeyExchangeException(stringTable[1] + message
                    .getType());
        }
    }

    /**
     * Accepts only 2 through p-2, so values 0, 1 and p-1 are rejected. Otherwise it computes y^x
     * mod p; for example p=23, x=6, y=8 gives 8^6 mod 23 = 13, which is then written as an mpint.
     */
    private void computeSharedSecret(BigInteger y) throws KeyExchangeException {
        if (y == null || y.compareTo(BigInteger.ONE) <= 0
                || y.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("DH public value out of range");
        }
        BigInteger zBigI = y.modPow(((DHPrivateKey) keyPair.getPrivate()).getX(), prime);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            SshMpint.writeBigIntegerTo(zBigI, baos);
            sharedSecret = baos.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private void computeExchangeHash() throws KeyExchangeException {
        // Hash input order: client version, server version, client KEXINIT, server KEXINIT, host
        // key, client value, server value, shared secret; both sides must use this same order to
        // get equal hashes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        AlgorithmSuite suite = transport.getCurrentSuite();
        try {
            SshString.writeValue(transport.getClientVersion().toString().getBytes(stringTable[3]), baos);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(stringTable[3]), baos);
            SshString.writeValue(encodeInit(suite.getClientInitMsg()), baos);
            SshString.writeValue(encodeInit(suite.getServerInitMsg()), baos);
            SshString.writeValue(serverHostKey, baos);
            SshMpint.writeBigIntegerTo(clientPublicValue, baos);
            SshMpint.writeBigIntegerTo(serverPublicValue, baos);
            baos.write(sharedSecret);

            // Discards any data left in the shared digest so the hash covers only this buffer.
            hashDigest.reset();
            exchangeHash = hashDigest.digest(baos.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Serializes the KEXINIT message through its own writeTo, so the bytes hashed are the ones
     * that message writes.
     */
    private byte[] encodeInit(SshMsgKexInit sshMsgKexInit) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sshMsgKexInit.writeTo(baos);
        byte[] encoded = baos.toByteArray();
        return encoded;
    }

    /**
     * Indices into stringTable, filled in the static block below.
     */
    private static final int PROVIDER_PROPERTY = 0;
    private static final int UNEXPECTED_MESSAGE = 1;
    private static final int INVALID_HOST_KEY = 2;
    private static final int CHARSET = 3;
    private static final int PRIME = 4;
    private static final String[] stringTable;

    static {
        String[] strings = new String[5];
        strings[PROVIDER_PROPERTY] = "".intern();
        strings[UNEXPECTED_MESSAGE] = "".intern();
        strings[INVALID_HOST_KEY] = "".intern();
        strings[CHARSET] = "".intern();
        strings[PRIME] = "".intern();
        stringTable = strings;
        generator = BigInteger.valueOf(2);
        // The PRIME entry is parsed as base 16; an empty entry leaves prime null.
        prime = stringTable[PRIME].isEmpty() ? null : new BigInteger(stringTable[PRIME], 16);
        paramSpec = new DHParameterSpec(prime, generator);
        defaultAlgorithm = "";
        digestAlgorithm = "";
        ALGORITHM = "";
    }
}
