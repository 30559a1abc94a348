/*
 * Replaces the static streams factory in SftpTransfer with one that starts a fresh server process
 * in the given folder on each call and returns its stdout and stdin as the channel streams. Every
 * process started this way is kept so that close can destroy it, and close also clears the
 * factory. Because the factory is static, only one SftpPipes should be live at a time.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.session.base.ChannelStreams;
import java.io.File;
import java.util.Vector;

/**
 * Points every SftpTransfer at one of Debian's SFTP servers over process pipes, a process a
 * connection: the SSH step can't pass here. Closing it stops the servers.
 */
public class SftpPipes implements AutoCloseable {
    public static final String OPENSSH = "/usr/lib/openssh/sftp-server";
    public static final String GESFTPSERVER = "/usr/libexec/gesftpserver";

    /**
     * A Vector, so each add is synchronized; it is filled by the factory and emptied by nothing,
     * only destroyed through in close.
     */
    private final Vector<Process> servers = new Vector<>();

    public SftpPipes(String program) {
        this(program, new File("."));
    }

    /** The servers start in the folder. */
    public SftpPipes(String program, File folder) {
        SftpTransfer.streams = () -> {
            // The server's stderr is discarded, so diagnostics from it never mix into the protocol
            // stream.
            Process server = new ProcessBuilder(program).directory(folder).redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            servers.add(server);
            return new ChannelStreams(server.getInputStream(), server.getOutputStream());
        };
    }

    public void close() {
        // Clearing the factory before destroying the processes means no later connect can start a
        // server that this close would miss.
        SftpTransfer.streams = null;
        servers.forEach(Process::destroy);
    }
}
