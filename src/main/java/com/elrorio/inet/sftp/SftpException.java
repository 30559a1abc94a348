/*
 * Carries the server's status code when there is one; channel failures and protocol surprises get
 * NO_STATUS, so callers such as list and read can test for one code like EOF.
 */
package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP request failed: the server answered an error status, or the channel failed.
 */
public class SftpException extends IOException {
    public static final int NO_STATUS = -1;

    private final int status;

    public SftpException(int status, String message) {
        super(message);
        this.status = status;
    }

    public SftpException(String message) {
        this(NO_STATUS, message);
    }

    public SftpException(IOException cause) {
        super(cause.getMessage(), cause);
        this.status = NO_STATUS;
    }

    /** The server's status code, or NO_STATUS. */
    public int getStatus() {
        return status;
    }
}
