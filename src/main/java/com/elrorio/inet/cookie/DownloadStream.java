/*
 * Wraps the data channel's input stream, so a reader sees plain bytes and its close also finishes
 * the FTP exchange.
 */
package com.elrorio.inet.cookie;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * The data connection of a download; closing it ends the transfer and reads the server's reply.
 */
public class DownloadStream extends FilterInputStream {
    private final FtpClient client;

    public DownloadStream(FtpClient client, Channel data) throws FtpException {
        super(data.getInputStream());
        this.client = client;
    }

    @Override
    public void close() throws IOException {
        // The data channel is closed before the reply is read, because the server sends its final
        // reply only after the data ends.
        client.closeDataChannel();
        try {
            client.readResponse();
        } catch (FtpException e) {
            // FtpException becomes IOException to fit the close signature of InputStream, and the
            // cause is kept.
            throw new IOException(e.getMessage(), e);
        }
    }
}
