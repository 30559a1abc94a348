/*
 * Tests that a string is neither null nor empty; a string of spaces counts as not empty.
 */
package com.elrorio.files;

/**
 * String helpers for parameters read from settings and server replies.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
