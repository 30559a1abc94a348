/*
 * Runs the client side of an SSH connection over a socket. connect first exchanges identification
 * lines, then keyExchange trades KEXINIT messages, builds an AlgorithmSuite, runs a DH exchange
 * with DSS host keys and switches to new ciphers and MACs. Outgoing messages become padded, MAC'd
 * and encrypted packets in writePacket, under the out lock. Incoming packets are decrypted and
 * checked in readPayload, then turned into Message objects by the readFrom methods registered per
 * type. The ciphers, MACs and session id change only inside keyExchange, and messages whose accept
 * call returns true are handled here and never returned.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client side of the SSH transport (RFC 4253): version exchange, binary packets with padding,
 * sequence numbers and MAC, KEXINIT negotiation, key exchange and NEWKEYS.
 */
public class Transport implements TransportMessageDispatcher {
    /**
     * Sent, followed by CR LF, as the very first bytes on the socket, before any packet.
     */
    public static final String VERSION = "SSH-2.0-JavaTransport";
    /**
     * The message type of SSH_MSG_DISCONNECT, which readMessage turns into a TransportException
     * instead of returning a message.
     */
    private static final int DISCONNECT = 1;
    /**
     * The upper bound, 262144 bytes, for the packet length field in readPayload; a larger length
     * fails before the rest of the packet is read.
     */
    private static final int MAX_PACKET = 256 * 1024;
    /** SSH name, JCE transformation, key length, block (IV) length. */
    private static final String[][] CIPHERS = {
        {"aes128-ctr", "AES/CTR/NoPadding", "16", "16"},
        {"aes256-ctr", "AES/CTR/NoPadding", "32", "16"},
        {"aes128-cbc", "AES/CBC/NoPadding", "16", "16"},
        {"3des-cbc", "DESede/CBC/NoPadding", "24", "8"},
    };
    /** SSH name, JCE name, key length. */
    private static final String[][] MACS = {
        {"hmac-sha2-256", "HmacSHA256", "32"},
        {"hmac-sha1", "HmacSHA1", "20"},
    };

    private final Socket socket;
    private final HostKeyVerifier hostKeyVerifier;
    private final DataInputStream in;
    private final OutputStream out;
    /**
     * Maps an Integer message type to the static readFrom Method chosen by registerMessage;
     * registering the same type again replaces the earlier entry.
     */
    private final Map readers = new HashMap();
    private final SecureRandom random = new SecureRandom();
    private String clientVersion;
    private String serverVersion;
    private AlgorithmSuite currentSuite;
    /**
     * The exchange hash of the first key exchange. Every key derivation uses it, so it must be set
     * before cipher and mac run.
     */
    private byte[] sessionId;
    /**
     * Outgoing packet counter modulo 2^32. It counts from the first packet, including the ones
     * sent in the clear, and it is the first input to the outgoing MAC.
     */
    private long sendSequence;
    /**
     * Incoming packet counter modulo 2^32, advanced only after a packet has passed its MAC check.
     */
    private long receiveSequence;
    /**
     * The sequence number of the packet read most recently, which onSshMsgUnknown reports in its
     * UNIMPLEMENTED reply.
     */
    private long lastSequence;
    /**
     * Null until the first NEWKEYS is sent; while it is null, packets go out in the clear with an
     * 8-byte block size.
     */
    private Cipher encrypt;
    private Cipher decrypt;
    private Mac sendMac;
    private Mac receiveMac;

    public Transport(Socket socket, HostKeyVerifier hostKeyVerifier) throws IOException {
        this.socket = socket;
        this.hostKeyVerifier = hostKeyVerifier;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        // Registers the transport-level message classes so readMessage can parse them; any other
        // type arrives as SshMsgUnknown unless it is registered later.
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(3, SshMsgUnimplemented.class);
        registerMessage(5, SshMsgServiceRequest.class);
        registerMessage(6, SshMsgServiceAccept.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    /** Exchanges versions, then keys. */
    public void connect() throws IOException {
        // The order is required: the identification lines are read byte by byte from the same
        // stream, so they must be consumed before any packet can be parsed.
        exchangeVersions();
        keyExchange();
    }

    /** Sends this side's identification line and reads the other side's, skipping lines before it. */
    public void exchangeVersions() throws IOException {
        out.write((VERSION + "\r\n").getBytes("US-ASCII"));
        out.flush();
        clientVersion = VERSION;
        // Lines before the identification that do not begin with "SSH-" are skipped; readLine
        // throws if the stream ends first.
        do {
            serverVersion = readLine();
        } while (!serverVersion.startsWith("SSH-"));
        // Only 2.0 and 1.99 are accepted, so, for example, "SSH-1.5-x" is refused.
        if (!serverVersion.startsWith("SSH-2.0-") && !serverVersion.startsWith("SSH-1.99-")) {
            throw new TransportException("unsupported protocol version: " + serverVersion);
        }
    }

    /**
     * Collects bytes up to the LF, drops every CR, and maps each byte to one char; the LF itself
     * is left out.
     */
    private String readLine() throws IOException {
        StringBuffer line = new StringBuffer();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new TransportException("connection closed during version exchange");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Negotiates algorithms, runs the key exchange and takes the new keys in use. */
    public synchronized void keyExchange() throws IOException {
        byte[] cookie = new byte[16];
        // The 16 random cookie bytes make each KEXINIT this side sends differ from the last.
        random.nextBytes(cookie);
        // Only the supported ciphers and MACs are offered, in table order. AlgorithmSuite picks
        // from this client list, so whatever it picks is a name that find can look up. Compression
        // is "none", and both language lists are empty.
        SshMsgKexInit ours = new SshMsgKexInit(cookie, new String[] {DHKeyExchange.ALGORITHM, DSSKeyFormat.ALGORITHM,
            names(CIPHERS), names(CIPHERS), names(MACS), names(MACS), "none", "none", "", ""}, false, 0);
        sendMessage(ours);
        Message theirs = receiveMessage();
        if (!(theirs instanceof SshMsgKexInit)) {
            throw new TransportException("expected KEXINIT, got message " + theirs.getType());
        }
        // Throws TransportException when any of the first eight lists has no name in common.
        currentSuite = new AlgorithmSuite(ours, (SshMsgKexInit) theirs);
        KeyCreator keys = new DHKeyExchange(this).runClient(true, new DSSKeyFormat());
        // Only the first exchange sets the session id; later exchanges keep deriving keys with
        // that same id.
        if (sessionId == null) {
            sessionId = keys.getExchangeHash();
        }
        // NEWKEYS is sent before the new outgoing cipher and MAC are installed, so it still goes
        // out under the old keys and every later packet uses the new ones.
        sendMessage(new SshMsgNewKeys());
        // Client-to-server keys use letter A for the IV, C for the cipher key and E for the MAC
        // key.
        encrypt = cipher(currentSuite.getAlgorithm(SshMsgKexInit.CIPHER_C2S), Cipher.ENCRYPT_MODE, keys, 'A', 'C');
        sendMac = mac(currentSuite.getAlgorithm(SshMsgKexInit.MAC_C2S), keys, 'E');
        // Incoming traffic keeps the old keys until the peer's NEWKEYS has been read, and only
        // then switches to the keys for letters B, D and F.
        Message newKeys = receiveMessage();
        if (!(newKeys instanceof SshMsgNewKeys)) {
            throw new TransportException("expected NEWKEYS, got message " + newKeys.getType());
        }
        decrypt = cipher(currentSuite.getAlgorithm(SshMsgKexInit.CIPHER_S2C), Cipher.DECRYPT_MODE, keys, 'B', 'D');
        receiveMac = mac(currentSuite.getAlgorithm(SshMsgKexInit.MAC_S2C), keys, 'F');
    }

    /**
     * Joins the first column with commas in table order, for example "hmac-sha2-256,hmac-sha1" for
     * MACS; that order is the order of preference offered to the peer.
     */
    private static String names(String[][] table) {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < table.length; i++) {
            names.append(i == 0 ? "" : ",").append(table[i][0]);
        }
        return names.toString();
    }

    private static String[] find(String[][] table, String name) throws TransportException {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0].equals(name)) {
                return table[i];
            }
        }
        throw new TransportException("unsupported algorithm " + name);
    }

    /**
     * Derives the key and the IV with the lengths in the cipher's row. For example, aes256-ctr
     * takes a 32-byte key under letter C and a 16-byte IV under letter A. The JCE key algorithm is
     * the transformation up to its first slash, such as AES or DESede. Any JCE failure is rethrown
     * as TransportException.
     */
    private Cipher cipher(String name, int mode, KeyCreator keys, char ivLetter, char keyLetter) throws IOException {
        String[] row = find(CIPHERS, name);
        try {
            Cipher cipher = Cipher.getInstance(row[1]);
            byte[] key = keys.createKey(keyLetter, sessionId, Integer.parseInt(row[2]));
            byte[] iv = keys.createKey(ivLetter, sessionId, Integer.parseInt(row[3]));
            cipher.init(mode, new SecretKeySpec(key, row[1].substring(0, row[1].indexOf('/'))), new IvParameterSpec(iv));
            return cipher;
        } catch (Exception e) {
            throw new TransportException("cannot set up cipher " + name + ": " + e);
        }
    }

    /**
     * Derives the MAC key with the length from the table: 32 bytes for hmac-sha2-256 and 20 bytes
     * for hmac-sha1.
     */
    private Mac mac(String name, KeyCreator keys, char keyLetter) throws IOException {
        String[] row = find(MACS, name);
        try {
            Mac mac = Mac.getInstance(row[1]);
            mac.init(new SecretKeySpec(keys.createKey(keyLetter, sessionId, Integer.parseInt(row[2])), row[1]));
            return mac;
        } catch (Exception e) {
            throw new TransportException("cannot set up MAC " + name + ": " + e);
        }
    }

    /** Reads messages of this type with the class's static readFrom(SshReader), else readFrom(InputStream). */
    public void registerMessage(int type, Class messageClass) {
        Method reader;
        try {
            // getMethod finds public methods only; a class with neither readFrom form is rejected
            // with IllegalArgumentException carrying the class name.
            reader = messageClass.getMethod("readFrom", SshReader.class);
        } catch (NoSuchMethodException e) {
            try {
                reader = messageClass.getMethod("readFrom", InputStream.class);
            } catch (NoSuchMethodException e2) {
                throw new IllegalArgumentException(messageClass.getName(), e2);
            }
        }
        readers.put(Integer.valueOf(type), reader);
    }

    public void sendMessage(Message message) throws IOException {
        // Serializes whole packets on the output stream, so concurrent senders cannot interleave
        // bytes or reuse a sequence number; receiving locks in instead, so reading does not block
        // sending.
        synchronized (out) {
            writePacket(message);
        }
    }

    private void writePacket(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try {
            // getMethod reports the most-derived public declaration. If Message itself still
            // declares writeTo(SshWriter), only the stream form was overridden, so that form is
            // called.
            if (message.getClass().getMethod("writeTo", SshWriter.class).getDeclaringClass() != Message.class) {
                message.writeTo(new SshWriter(payload));
            } else {
                message.writeTo(payload);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        // Before encryption starts the block is 8; AES raises it to 16, and 3DES keeps it at 8.
        int block = encrypt == null ? 8 : Math.max(8, encrypt.getBlockSize());
        // Pads the packet so that the length field, the padding byte, the payload and the padding
        // fill whole blocks, with at least 4 bytes of padding. With block 8, a 20-byte payload
        // gives 8 - 25 % 8 = 7. A 26-byte payload gives 1, which is raised to 9, for a 40-byte
        // packet.
        int padding = block - (5 + payload.size()) % block;
        if (padding < 4) {
            padding += block;
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        // The length field counts the padding-length byte, the payload and the padding, but not
        // itself or the MAC.
        SshUint32.writeIntTo(1 + payload.size() + padding, packet);
        packet.write(padding);
        payload.writeTo(packet);
        byte[] pad = new byte[padding];
        random.nextBytes(pad);
        packet.write(pad);
        byte[] clear = packet.toByteArray();
        // The MAC covers the sequence number and the plaintext packet, and it is sent unencrypted
        // after the ciphertext.
        if (sendMac != null) {
            sendMac.update(sequenceBytes(sendSequence));
            sendMac.update(clear);
        }
        // Using update rather than doFinal keeps the cipher state, whether CBC chaining or the CTR
        // counter, running from one packet to the next.
        out.write(encrypt == null ? clear : encrypt.update(clear));
        if (sendMac != null) {
            out.write(sendMac.doFinal());
        }
        out.flush();
        // Wraps at 2^32, so 4294967295 is followed by 0.
        sendSequence = (sendSequence + 1) & 0xffffffffL;
    }

    private static byte[] sequenceBytes(long sequence) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SshUint32.writeLongTo(sequence, bytes);
        return bytes.toByteArray();
    }

    /**
     * Reads exactly length bytes, failing with EOFException if the stream ends first, then
     * decrypts them with update so the cipher state carries on.
     */
    private byte[] readBlock(int length) throws IOException {
        byte[] block = new byte[length];
        in.readFully(block);
        return decrypt == null ? block : decrypt.update(block);
    }

    /** Reads one packet and returns its payload. */
    private byte[] readPayload() throws IOException {
        // The first block holds the length field, so it is read and decrypted on its own before
        // the rest of the packet can be sized.
        int block = decrypt == null ? 8 : Math.max(8, decrypt.getBlockSize());
        byte[] first = readBlock(block);
        int length = new DataInputStream(new ByteArrayInputStream(first)).readInt();
        // Rejects a length that is too short to cover the first block, that exceeds MAX_PACKET, or
        // for which length plus 4 is not a whole number of blocks. For example, with block 16 a
        // length of 28 passes and 30 fails.
        if (length < block - 4 || length > MAX_PACKET || (length + 4) % block != 0) {
            throw new TransportException("bad packet length " + length);
        }
        byte[] clear = new byte[4 + length];
        System.arraycopy(first, 0, clear, 0, block);
        // Reads the remaining 4 + length - block bytes that follow the first block.
        System.arraycopy(readBlock(4 + length - block), 0, clear, block, 4 + length - block);
        // The expected MAC is computed over the sequence number and the decrypted packet, then
        // compared with the MAC bytes that follow using MessageDigest.isEqual.
        if (receiveMac != null) {
            receiveMac.update(sequenceBytes(receiveSequence));
            byte[] expected = receiveMac.doFinal(clear);
            byte[] mac = new byte[expected.length];
            in.readFully(mac);
            if (!MessageDigest.isEqual(expected, mac)) {
                throw new TransportException("MAC error");
            }
        }
        lastSequence = receiveSequence;
        receiveSequence = (receiveSequence + 1) & 0xffffffffL;
        // The padding length is the byte after the length field; the payload starts at offset 5
        // and stops before the padding.
        int padding = clear[4] & 0xff;
        byte[] payload = new byte[length - 1 - padding];
        System.arraycopy(clear, 5, payload, 0, payload.length);
        return payload;
    }

    /** Returns the next message that the transport itself does not consume. */
    public Message receiveMessage() throws IOException {
        // Locking in lets only one reader consume packets at a time, which keeps the receive
        // sequence number in step with the stream.
        synchronized (in) {
            return readMessage();
        }
    }

    private Message readMessage() throws IOException {
        while (true) {
            byte[] payload = readPayload();
            // The first payload byte is the message type, read as unsigned; the body stream starts
            // after it.
            int type = payload[0] & 0xff;
            InputStream body = new ByteArrayInputStream(payload, 1, payload.length - 1);
            // DISCONNECT ends reading: the reason code is skipped, and the description text
            // becomes the exception message.
            if (type == DISCONNECT) {
                SshUint32.readLongFrom(body);
                throw new TransportException("disconnected: " + SshString.readValue(body, "UTF-8"));
            }
            Method reader = (Method) readers.get(Integer.valueOf(type));
            Message message;
            // A type with no registered reader keeps its raw body as an SshMsgUnknown.
            if (reader == null) {
                byte[] data = new byte[payload.length - 1];
                System.arraycopy(payload, 1, data, 0, data.length);
                message = new SshMsgUnknown(type, data);
            } else {
                message = parse(reader, body);
            }
            // A message whose accept returns true has been handled here, so the loop drops it and
            // reads the next packet; every other message is returned.
            if (!(message instanceof TransportDispatchable) || !((TransportDispatchable) message).accept(this)) {
                return message;
            }
        }
    }

    private static Message parse(Method reader, InputStream body) throws IOException {
        try {
            // Passes an SshReader or the raw stream, according to the parameter type of the
            // registered readFrom.
            Object source = reader.getParameterTypes()[0] == SshReader.class ? new SshReader(body) : body;
            return (Message) reader.invoke(null, source);
        } catch (InvocationTargetException e) {
            // An IOException thrown inside readFrom is rethrown as it is; any other cause is
            // wrapped in a TransportException carrying its text.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new TransportException(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            throw new TransportException(e.toString());
        }
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        // IGNORE is always consumed, so receiveMessage never returns one.
        return true;
    }

    /** Answers a message of an unknown type with UNIMPLEMENTED and its sequence number. */
    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        try {
            sendMessage(new SshMsgUnimplemented(lastSequence));
        } catch (IOException e) {
            // If the reply cannot be sent, the message counts as not consumed, and receiveMessage
            // hands it to the caller.
            return false;
        }
        return true;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public Socket getSocket() {
        return socket;
    }

    /** The exchange hash of the first key exchange. */
    public byte[] getSessionId() {
        return sessionId;
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void close() throws IOException {
        // Closing the socket also closes both of its streams.
        socket.close();
    }
}
