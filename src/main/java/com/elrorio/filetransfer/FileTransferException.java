/*
 * Wraps a failure with its cause; a null message is stored as an empty string, so getMessage never
 * returns null here.
 */
package com.elrorio.filetransfer;

/**
 * An operation of a transfer client failed: the server refused it, or the connection failed.
 */
public class FileTransferException extends Exception {
    public FileTransferException(String message, Throwable cause) {
        super(message == null ? "" : message, cause);
    }
}
