/*
 * Runs one SSH session channel. open() reads its reply from the transport directly, then starts a
 * daemon thread whose run loop passes every received message to receive. The stream side's read
 * and write wait on this object's monitor, and receive's notifyAll wakes them. All shared state
 * (chunks, windows, flags, failure, reply) is guarded by this object's lock. The call order is:
 * construct, open, then startSubsystem and the streams; close ends the loop.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * A "session" channel (RFC 4254) over an SSH transport, with its data as a pair of streams. The
 * streams keep to the windows: writes wait for the peer's window, and the bytes that the reader
 * consumes are given back to the peer with WINDOW_ADJUST.
 */
public class SessionChannel implements Runnable {
    /**
     * Local receive window advertised at open: 1 << 21 = 2097152 bytes. A window adjust goes out
     * once half of it, 1048576 bytes, has been consumed.
     */
    public static final long WINDOW = 1 << 21;
    /**
     * Largest packet the peer may send here, as advertised at open.
     */
    public static final long MAX_PACKET = 32768;
    /**
     * Local channel number sent as the sender in CHANNEL_OPEN; each instance serves one channel.
     */
    private static final long ID = 0;

    private final Transport transport;
    /**
     * Received data payloads as byte arrays in arrival order; read takes from the front and may
     * put a remainder back there.
     */
    private final LinkedList chunks = new LinkedList();
    private long remoteId;
    /**
     * Bytes the peer still allows to be sent; write lowers it and WINDOW_ADJUST raises it.
     */
    private long remoteWindow;
    private long remoteMaxPacket;
    /**
     * Bytes handed to readers since the last WINDOW_ADJUST was sent.
     */
    private long consumed;
    private boolean eof;
    private boolean closed;
    /**
     * The error that stopped the reader thread; readers get it once the buffered data is drained,
     * and writers get it at once.
     */
    private IOException failure;
    /**
     * Reply to the latest channel request, set by receive and waited for by startSubsystem.
     */
    private Message requestReply;

    public SessionChannel(Transport transport) {
        this.transport = transport;
        // Registers every channel message type that open and receive handle, before the first one
        // can arrive.
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
    }

    /** Opens the channel and starts the thread that receives its messages. */
    public void open() throws IOException {
        transport.sendMessage(new SshMsgChannelOpen("session", ID, WINDOW, MAX_PACKET));
        // Read directly, because the reader thread has not started; starting it earlier would put
        // two threads on transport.receiveMessage.
        Message reply = transport.receiveMessage();
        if (!(reply instanceof SshMsgChannelOpenConfirmation)) {
            throw new TransportException("channel not opened: " + reply);
        }
        SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation) reply;
        // remoteId is the peer's channel number and is the recipient of every message sent from
        // here on.
        remoteId = confirmation.getSender();
        remoteWindow = confirmation.getWindow();
        remoteMaxPacket = confirmation.getMaxPacket();
        Thread reader = new Thread(this, "ssh-channel");
        // A daemon thread, so a channel left open does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts a subsystem, such as "sftp", on the channel. */
    public synchronized void startSubsystem(String name) throws IOException {
        transport.sendMessage(SshMsgChannelRequest.subsystem(remoteId, name));
        // wait releases the lock so receive can store the reply. The loop ends when a reply
        // arrives or the channel closes; after a close with no reply, requestReply stays null and
        // the check below throws.
        while (requestReply == null && !closed) {
            waitForChange();
        }
        if (!(requestReply instanceof SshMsgChannelSuccess)) {
            throw new TransportException("subsystem " + name + " refused");
        }
    }

    private void waitForChange() throws IOException {
        try {
            wait();
        } catch (InterruptedException e) {
            // The interrupt becomes an InterruptedIOException so callers only have to handle
            // IOException.
            throw new java.io.InterruptedIOException();
        }
    }

    /** Receives the channel's messages until it closes. */
    public void run() {
        try {
            // The loop ends after a local close or the peer's CLOSE; the check takes the lock so
            // the thread sees a change made by close.
            while (!isClosed()) {
                receive(transport.receiveMessage());
            }
        } catch (IOException e) {
            // A transport error marks the channel closed and wakes every waiter, so blocked reads
            // and writes end instead of waiting forever.
            synchronized (this) {
                failure = e;
                closed = true;
                notifyAll();
            }
        }
    }

    private synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Runs on the reader thread. Each branch updates the shared state, and the notifyAll at the
     * end wakes any waiting reader, writer or startSubsystem.
     */
    private synchronized void receive(Message message) throws IOException {
        if (message instanceof SshMsgChannelData) {
            chunks.addLast(((SshMsgChannelData) message).getData());
        } else if (message instanceof SshMsgChannelWindowAdjust) {
            remoteWindow += ((SshMsgChannelWindowAdjust) message).getBytes();
        } else if (message instanceof SshMsgChannelEof) {
            eof = true;
        } else if (message instanceof SshMsgChannelClose) {
            // If close() already sent CLOSE, the peer's CLOSE is not answered a second time.
            if (!closed) {
                transport.sendMessage(new SshMsgChannelClose(remoteId));
            }
            closed = true;
        } else if (message instanceof SshMsgChannelRequest) {
            // Every request from the peer is refused, and FAILURE is sent only when the peer asked
            // for a reply.
            if (((SshMsgChannelRequest) message).isWantReply()) {
                transport.sendMessage(new SshMsgChannelFailure(remoteId));
            }
        } else if (message instanceof SshMsgChannelSuccess || message instanceof SshMsgChannelFailure) {
            requestReply = message;
        }
        // Runs for every message, so all waiters check their condition again.
        notifyAll();
    }

    private synchronized int read(byte[] buffer, int start, int length) throws IOException {
        // Waits until data, EOF or close; data queued before EOF or close is still returned first.
        while (chunks.isEmpty() && !eof && !closed) {
            waitForChange();
        }
        // An empty queue after the wait means EOF or close: the reader thread's failure is thrown
        // if there is one, else -1 marks end of stream.
        if (chunks.isEmpty()) {
            if (failure != null) {
                throw failure;
            }
            return -1;
        }
        byte[] chunk = (byte[]) chunks.removeFirst();
        // Example: for a 10-byte chunk and length 4, four bytes are copied and the 6-byte rest is
        // put back at the front, so the next read continues there.
        int n = Math.min(length, chunk.length);
        System.arraycopy(chunk, 0, buffer, start, n);
        if (n < chunk.length) {
            byte[] rest = new byte[chunk.length - n];
            System.arraycopy(chunk, n, rest, 0, rest.length);
            chunks.addFirst(rest);
        }
        consumed += n;
        // Example: once consumed reaches 1048576, one WINDOW_ADJUST for that many bytes is sent
        // and the counter restarts at zero, keeping the peer's window from running out.
        if (consumed >= WINDOW / 2) {
            transport.sendMessage(new SshMsgChannelWindowAdjust(remoteId, consumed));
            consumed = 0;
        }
        return n;
    }

    /**
     * The lock is taken only to reserve window space, so sendMessage runs outside it and the
     * reader thread can raise the window meanwhile.
     */
    private void write(byte[] buffer, int start, int length) throws IOException {
        while (length > 0) {
            int n;
            synchronized (this) {
                // Blocks while the window is spent, until a WINDOW_ADJUST arrives or the channel
                // closes.
                while (remoteWindow == 0 && !closed) {
                    waitForChange();
                }
                if (closed) {
                    throw failure != null ? failure : new IOException("channel closed");
                }
                // Example: with length 100000, window 50000 and max packet 32768, n is 32768 and
                // the window drops to 17232; the next pass sends 17232, and the third waits for an
                // adjust.
                n = (int) Math.min(length, Math.min(remoteWindow, remoteMaxPacket));
                // The space is reserved before the lock is released, so two writers cannot spend
                // the same window.
                remoteWindow -= n;
            }
            // The slice is copied into a new array because SshMsgChannelData keeps the array it is
            // given.
            byte[] data = new byte[n];
            System.arraycopy(buffer, start, data, 0, n);
            transport.sendMessage(new SshMsgChannelData(remoteId, data));
            start += n;
            length -= n;
        }
    }

    /** Sends EOF and CLOSE. */
    public synchronized void close() throws IOException {
        if (!closed) {
            // closed is set first, so the reader thread stops after its current message and
            // receive does not answer the peer's CLOSE.
            closed = true;
            transport.sendMessage(new SshMsgChannelEof(remoteId));
            transport.sendMessage(new SshMsgChannelClose(remoteId));
            // Wakes blocked readers, writers and startSubsystem so they see the channel is closed.
            notifyAll();
        }
    }

    public InputStream getInputStream() {
        // Each call returns a new stream over the same shared channel state.
        return new InputStream() {
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Masking to 0..255 keeps a 0xFF byte from looking like the -1 end of stream.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] buffer, int start, int length) throws IOException {
                return SessionChannel.this.read(buffer, start, length);
            }
        };
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                // Sends the single byte through the same windowed path as a one-byte array.
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] buffer, int start, int length) throws IOException {
                SessionChannel.this.write(buffer, start, length);
            }
        };
    }
}
