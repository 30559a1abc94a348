/*
 * An IOException subclass, so parse failures pass through methods that declare IOException.
 */
package net.prirerix;

import java.io.IOException;

/**
 * A URI or an escaped name could not be read.
 */
public class ParseError extends IOException {
    public ParseError(String message) {
        super(message);
    }
}
