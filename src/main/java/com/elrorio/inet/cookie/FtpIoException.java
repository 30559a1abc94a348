/*
 * FtpException subtype for a failed connection, always built with the underlying cause, so callers
 * can catch it apart from command errors.
 */
package com.elrorio.inet.cookie;

/**
 * The connection to the FTP server failed.
 */
public class FtpIoException extends FtpException {
    public FtpIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
