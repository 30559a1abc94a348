/*
 * Connects a socket, runs the SSH transport handshake, authenticates, then opens a session channel
 * running the "sftp" subsystem and returns the channel's streams. The order matters: authenticate
 * and SessionChannel.open read replies straight from the transport, and they run before open
 * starts the channel's reader thread. Any IOException after the transport is built closes it
 * before propagating.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.session.base.ChannelStreams;
import com.elrorio.inet.ssh.connection.SessionChannel;
import com.elrorio.inet.ssh.transport.HostKeyVerifier;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.userauth.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.userauth.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.userauth.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.util.keyreader.sshcom.SSHComFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;

/**
 * Opens an SFTP session over SSH: the transport, authentication with a password or an ssh.com key
 * file (RFC 4252), a session channel and its "sftp" subsystem (RFC 4254).
 */
public final class SshSession {
    /**
     * Service names used in the service request and in the service field of the user auth request.
     */
    private static final String USERAUTH = "ssh-userauth";
    private static final String CONNECTION = "ssh-connection";

    /**
     * Only static methods are used, so no instance is ever made.
     */
    private SshSession() {
    }

    /**
     * Returns the streams of the SFTP subsystem for an SFTP client. With a key file, the key
     * authenticates and passphrase decrypts it; else password authenticates. The timeout (in
     * milliseconds) bounds the connect and each read until the subsystem runs.
     */
    public static ChannelStreams openSftp(String host, int port, String user, String password, String keyFile,
            String passphrase, HostKeyVerifier verifier, int timeout) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        // The same timeout then bounds each blocking read during the handshake, authentication and
        // channel setup.
        socket.setSoTimeout(timeout);
        Transport transport = new Transport(socket, verifier);
        try {
            transport.connect();
            authenticate(transport, user, password, keyFile, passphrase);
            SessionChannel channel = new SessionChannel(transport);
            channel.open();
            channel.startSubsystem("sftp");
            // Clears the read timeout once the subsystem runs, so an idle SFTP session does not
            // fail on a read that waits longer than timeout.
            socket.setSoTimeout(0);
            return new ChannelStreams(channel.getInputStream(), channel.getOutputStream());
        } catch (IOException e) {
            // Closing the transport on failure ends the connection before the same exception goes
            // up.
            transport.close();
            throw e;
        }
    }

    static void authenticate(Transport transport, String user, String password, String keyFile, String passphrase)
            throws IOException {
        // Both possible replies are registered before the request is sent, so either one can be
        // decoded when it arrives.
        transport.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        transport.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        transport.sendMessage(new SshMsgServiceRequest(USERAUTH));
        Message accept = transport.receiveMessage();
        // Any reply other than SERVICE_ACCEPT ends authentication here.
        if (!(accept instanceof SshMsgServiceAccept)) {
            throw new TransportException("service " + USERAUTH + " refused: " + accept);
        }
        // fields collects the method-specific part of USERAUTH_REQUEST, which comes after user,
        // service and method name.
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        SshWriter writer = new SshWriter(fields);
        String method;
        // A null or empty keyFile selects password authentication.
        if (keyFile != null && keyFile.length() > 0) {
            method = "publickey";
            KeyPair keyPair;
            // try-with-resources closes the key file even when reading or decrypting the key
            // fails.
            try (InputStream in = new FileInputStream(keyFile)) {
                keyPair = SSHComFormat.readKeyPair(in, passphrase);
            }
            // The public key blob and the signature are always produced with DSSKeyFormat.
            KeyFormat format = new DSSKeyFormat();
            byte[] blob = format.format(keyPair.getPublic());
            // A boolean TRUE byte: this request carries a signature.
            writer.write(new byte[] {1});
            writer.writeString(format.getAlgorithm());
            writer.writeString(blob);
            // signed holds the data to sign: the session id as a string, then the whole request as
            // it stands so far (flag, algorithm, blob), without the signature.
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            SshWriter signedWriter = new SshWriter(signed);
            signedWriter.writeString(transport.getSessionId());
            new SshMsgUserauthRequest(user, CONNECTION, method, fields.toByteArray()).writeTo(signedWriter);
            // The signature is appended to fields only after the signed copy was taken, so it is
            // not part of what it signs.
            writer.writeString(format.sign(signed.toByteArray(), keyPair.getPrivate()));
        } else {
            method = "password";
            // A boolean FALSE byte: no new password follows.
            writer.write(new byte[] {0});
            writer.writeString(password);
        }
        transport.sendMessage(new SshMsgUserauthRequest(user, CONNECTION, method, fields.toByteArray()));
        Message reply = transport.receiveMessage();
        // Any other reply, including USERAUTH_FAILURE, is treated as a failed login.
        if (!(reply instanceof SshMsgUserauthSuccess)) {
            throw new TransportException("authentication failed: " + reply);
        }
    }
}
