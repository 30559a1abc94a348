/*
 * Plain holder pairing the two streams of one channel; SftpClient wraps the input in a
 * DataInputStream and writes framed packets to the output, so both must belong to the same
 * channel.
 */
package com.elrorio.inet.session.base;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * What an SFTP client runs over: the byte streams of the channel that carries the SFTP
 * subsystem (an SSH channel, or any other pipe to an SFTP server).
 */
public class ChannelStreams {
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public ChannelStreams(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
