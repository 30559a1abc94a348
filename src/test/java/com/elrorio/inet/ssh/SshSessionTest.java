/*
 * Runs SshSession.authenticate on one transport end in a background task while the test thread
 * acts as the server on the other end. The server receives and checks the service request and the
 * password request, then answers with success or failure; the two tests differ only in that
 * answer. Only the user-auth request type is registered on the server end, as the one it must
 * decode that the transport is not set up for here.
 */
package com.elrorio.inet.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.TransportPair;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.userauth.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.userauth.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.userauth.messages.SshMsgUserauthSuccess;
import java.io.ByteArrayInputStream;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

/** The test plays the server of password authentication over a pair of transports before keys. */
class SshSessionTest {
    private static void authenticateAgainst(boolean accept) throws Exception {
        Transport[] ends = TransportPair.connect();
        Transport server = ends[1];
        server.registerMessage(SshMsgUserauthRequest.TYPE, SshMsgUserauthRequest.class);
        // authenticate blocks on each server reply, so it runs on another thread; checked
        // exceptions are wrapped so the future can carry them.
        CompletableFuture<Void> client = CompletableFuture.runAsync(() -> {
            try {
                SshSession.authenticate(ends[0], "alice", "secret", null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("ssh-userauth", ((SshMsgServiceRequest) server.receiveMessage()).getServiceName());
        server.sendMessage(new SshMsgServiceAccept("ssh-userauth"));
        SshMsgUserauthRequest request = (SshMsgUserauthRequest) server.receiveMessage();
        assertEquals("alice", request.getUser());
        assertEquals("password", request.getMethod());
        ByteArrayInputStream fields = new ByteArrayInputStream(request.getFields());
        // The password method's fields start with a boolean byte 0, meaning no password change,
        // followed by the password as an SSH string.
        assertEquals(0, fields.read());
        assertEquals("secret", new SshReader(fields).readString());
        // A failure lists the methods that may continue, with partial success false.
        server.sendMessage(accept ? new SshMsgUserauthSuccess() : new SshMsgUserauthFailure("publickey,password", false));
        try {
            // get rethrows the client's failure; the finally closes both ends even then, so a
            // failing test leaves no socket open.
            client.get();
        } finally {
            ends[0].close();
            server.close();
        }
    }

    @Test
    void passwordAuthentication() throws Exception {
        authenticateAgainst(true);
    }

    @Test
    void refusedPasswordFails() {
        Exception e = assertThrows(Exception.class, () -> authenticateAgainst(false));
        // The chain is the ExecutionException from get, then the RuntimeException wrapper from the
        // client task, then the TransportException that authenticate threw on refusal.
        assertEquals(TransportException.class, e.getCause().getCause().getClass());
    }
}
