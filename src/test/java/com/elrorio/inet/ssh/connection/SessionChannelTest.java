/*
 * Opens a session channel from a background task while the test thread plays the server end of a
 * transport pair, answering the open and the subsystem request. It then checks flow control both
 * ways: outgoing data must respect the server's window and maximum packet size and wait for a
 * window adjust, and incoming data past half of the client's own window must bring a window adjust
 * back. It finishes by checking that close sends EOF before CLOSE. The server end registers each
 * connection message type it will receive.
 */
package com.elrorio.inet.ssh.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportPair;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

/** The test plays the server over a pair of transports before keys are set. */
class SessionChannelTest {
    @Test
    void dataCrossesWithinTheWindows() throws Exception {
        Transport[] ends = TransportPair.connect();
        Transport client = ends[0];
        Transport server = ends[1];
        server.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        server.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        server.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        server.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        server.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        server.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);

        // open and startSubsystem each block until the server replies, so they run on another
        // thread while this one answers.
        CompletableFuture<SessionChannel> opened = CompletableFuture.supplyAsync(() -> {
            try {
                SessionChannel channel = new SessionChannel(client);
                channel.open();
                channel.startSubsystem("sftp");
                return channel;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        SshMsgChannelOpen open = (SshMsgChannelOpen) server.receiveMessage();
        assertEquals("session", open.getChannelType());
        // a window of 10 bytes and packets of at most 4
        server.sendMessage(new SshMsgChannelOpenConfirmation(open.getSender(), 7, 10, 4));
        SshMsgChannelRequest request = (SshMsgChannelRequest) server.receiveMessage();
        assertEquals(7, request.getRecipient());
        assertEquals("subsystem", request.getRequestType());
        assertTrue(request.isWantReply());
        // The subsystem name is the only field after the request type and want-reply flag, read as
        // an SSH string.
        assertEquals("sftp", new SshReader(new ByteArrayInputStream(request.getFields())).readString());
        server.sendMessage(new SshMsgChannelSuccess(open.getSender()));
        SessionChannel channel = opened.get();

        OutputStream out = channel.getOutputStream();
        // The 16-byte write runs out of window after 10 bytes and blocks, so it runs on another
        // thread until the adjust below.
        CompletableFuture<Void> written = CompletableFuture.runAsync(() -> {
            try {
                out.write("abcdefghijklmnop".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StringBuilder got = new StringBuilder();
        // With packets of at most 4 bytes, the first 10 bytes arrive in several messages; the loop
        // stops at the window's end, before any adjust is sent.
        while (got.length() < 10) {
            SshMsgChannelData data = (SshMsgChannelData) server.receiveMessage();
            assertTrue(data.getData().length <= 4);
            got.append(new String(data.getData()));
        }
        assertEquals("abcdefghij", got.toString());
        // Granting 6 more bytes lets the last 6 of the 16 through and releases the blocked write.
        server.sendMessage(new SshMsgChannelWindowAdjust(open.getSender(), 6));
        while (got.length() < 16) {
            got.append(new String(((SshMsgChannelData) server.receiveMessage()).getData()));
        }
        written.get();
        assertEquals("abcdefghijklmnop", got.toString());

        // A little over half the client's window is sent, in 30000-byte messages; the last byte is
        // 99 so truncated data fails the array comparison.
        byte[] big = new byte[(int) SessionChannel.WINDOW / 2 + 10];
        big[big.length - 1] = 99;
        for (int i = 0; i < big.length; i += 30000) {
            byte[] part = java.util.Arrays.copyOfRange(big, i, Math.min(big.length, i + 30000));
            server.sendMessage(new SshMsgChannelData(open.getSender(), part));
        }
        server.sendMessage(new SshMsgChannelEof(open.getSender()));
        InputStream in = channel.getInputStream();
        // readAllBytes returns once EOF has arrived and all buffered data has been read.
        byte[] back = in.readAllBytes();
        assertArrayEquals(big, back);
        SshMsgChannelWindowAdjust adjust = (SshMsgChannelWindowAdjust) server.receiveMessage();
        assertEquals(7, adjust.getRecipient());
        // Having consumed over half its window, the client must grant at least that half back,
        // addressed to the server's id 7.
        assertTrue(adjust.getBytes() >= SessionChannel.WINDOW / 2);

        channel.close();
        // close must send EOF first and then CLOSE.
        assertTrue(server.receiveMessage() instanceof SshMsgChannelEof);
        assertTrue(server.receiveMessage() instanceof SshMsgChannelClose);
        client.close();
        server.close();
    }
}
