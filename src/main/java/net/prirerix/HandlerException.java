/*
 * Checked exception that HttpMethod.execute throws when the request's handler is switched off.
 */
package net.prirerix;

/**
 * A request handler failed.
 */
public class HandlerException extends Exception {
    public HandlerException(String message) {
        super(message);
    }
}
