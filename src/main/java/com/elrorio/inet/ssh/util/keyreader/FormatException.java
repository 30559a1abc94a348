/*
 * Reports key-file failures as an IOException, so readers need handle only one checked exception
 * type.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

/**
 * A key file could not be read or decrypted.
 */
public class FormatException extends IOException {
    public FormatException(String message) {
        super(message);
    }
}
