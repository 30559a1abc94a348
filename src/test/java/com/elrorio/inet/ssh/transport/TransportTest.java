/*
 * Tests the SSH transport on a fresh connected pair for each test: delivery of packets before
 * keys, the UNIMPLEMENTED reply to an unknown message type, rejection of a malformed known
 * message, key exchange stopping at negotiation, and KeyCreator's key derivation checked against
 * digests computed by hand. The before-each and after-each hooks own both ends.
 */
package com.elrorio.inet.ssh.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import java.security.MessageDigest;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransportTest {
    Transport a;
    Transport b;

    @BeforeEach
    void pair() throws Exception {
        Transport[] ends = TransportPair.connect();
        a = ends[0];
        b = ends[1];
    }

    @AfterEach
    void close() throws Exception {
        a.close();
        b.close();
    }

    @Test
    void packetsCrossBeforeKeysAreSet() throws Exception {
        // Both ends are built the same way, so the version b records must equal the constant.
        assertEquals(Transport.VERSION, b.getServerVersion());
        a.sendMessage(new SshMsgIgnore(new byte[] {1, 2, 3}));
        a.sendMessage(new SshMsgServiceRequest("ssh-userauth"));
        // The ignore message is consumed by the transport, so the first message returned is the
        // service request.
        Message received = b.receiveMessage();
        assertTrue(received instanceof SshMsgServiceRequest);
        assertEquals("ssh-userauth", ((SshMsgServiceRequest) received).getServiceName());
    }

    @Test
    void unknownTypeIsAnsweredWithUnimplemented() throws Exception {
        a.sendMessage(new SshMsgIgnore(new byte[0]));
        // 199 is a type the receiver does not know; b must answer it and still deliver the
        // following message.
        a.sendMessage(new SshMsgUnknown(199, new byte[] {9, 9}));
        a.sendMessage(new SshMsgServiceRequest("after"));
        assertEquals("after", ((SshMsgServiceRequest) b.receiveMessage()).getServiceName());
        Message reply = a.receiveMessage();
        assertTrue(reply instanceof SshMsgUnimplemented);
        // The reply names the unknown packet's sequence number: the ignore was packet 0 and the
        // unknown one packet 1.
        assertEquals(1, ((SshMsgUnimplemented) reply).getMessageNo());
    }

    @Test
    void truncatedServiceAcceptIsAnError() throws Exception {
        // Type 6 is the service accept; its body claims a 9-byte string but holds one byte, so
        // decoding must fail with an IOException.
        a.sendMessage(new SshMsgUnknown(6, new byte[] {0, 0, 0, 9, 's'}));
        assertThrows(java.io.IOException.class, () -> b.receiveMessage());
    }

    @Test
    void keyExchangeStopsAtNegotiationWithTheHiddenAlgorithmNames() throws Exception {
        // Both ends must run key exchange at once; b is expected to fail the same way, so its
        // exception is swallowed.
        CompletableFuture<Void> other = CompletableFuture.runAsync(() -> {
            try {
                b.keyExchange();
            } catch (Exception e) {
                // the same refusal on the other end
            }
        });
        TransportException e = assertThrows(TransportException.class, () -> a.keyExchange());
        assertTrue(e.getMessage().startsWith("no common algorithm in list 0"));
        other.get();
    }

    @Test
    void keyCreatorDerivesAndExtendsKeys() throws Exception {
        // k is the shared secret in mpint form: a 4-byte length of 1 followed by the value 42.
        byte[] k = {0, 0, 0, 1, 42};
        byte[] h = {7, 7, 7};
        byte[] sessionId = {5, 6};
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The expected key is K1 = SHA-1(k, h, 'C', session id), then K2 = SHA-1(k, h, K1); 32
        // bytes take all 20 bytes of K1 and the first 12 of K2.
        byte[] key = new KeyCreator(k, h, MessageDigest.getInstance("SHA-1")).createKey('C', sessionId, 32);
        sha1.update(k);
        sha1.update(h);
        sha1.update((byte) 'C');
        sha1.update(sessionId);
        byte[] k1 = sha1.digest();
        sha1.update(k);
        sha1.update(h);
        sha1.update(k1);
        byte[] k2 = sha1.digest();
        byte[] expected = new byte[32];
        System.arraycopy(k1, 0, expected, 0, 20);
        System.arraycopy(k2, 0, expected, 20, 12);
        assertArrayEquals(expected, key);
    }
}
