/*
 * Output side of an upload: bytes pass straight through to the data channel's stream, and close
 * runs the steps that finish the transfer on the client.
 */
package com.elrorio.inet.cookie;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * The data connection of an upload; closing it ends the transfer and reads the server's reply.
 */
public class UploadStream extends FilterOutputStream {
    private final FtpClient client;

    public UploadStream(FtpClient client, Channel data) throws FtpException {
        super(data.getOutputStream());
        this.client = client;
    }

    /**
     * Forwards the whole range in one call instead of FilterOutputStream's default, which writes
     * one byte at a time.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // Order matters here: buffered bytes go out before the data channel closes, and the reply
        // is read only after the close.
        flush();
        client.closeDataChannel();
        try {
            client.readResponse();
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
