/*
 * Checked exception for a failed FTP command or an error reply; both constructors store a null
 * message as an empty string, so getMessage returns text rather than null.
 */
package com.elrorio.inet.cookie;

/**
 * An FTP command failed, or the server answered an error.
 */
public class FtpException extends Exception {
    public FtpException(String message) {
        super(message == null ? "" : message);
    }

    public FtpException(String message, Throwable cause) {
        super(message == null ? "" : message, cause);
    }
}
