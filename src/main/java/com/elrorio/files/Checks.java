/*
 * Static argument checks that throw NullPointerException for null values and
 * IllegalArgumentException for failed conditions. The aliases checkNotNull, requireNonNull and
 * requireAtLeast each delegate to one base check, so they always behave exactly like it.
 */
package com.elrorio.files;

/**
 * Precondition checks shared by the FTP, SFTP and SSH code.
 */
public final class Checks {
    public static boolean flag;
    public static boolean enabled;

    private Checks() {
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotNull(Object value) {
        notNull(value);
    }

    public static void requireNonNull(Object value) {
        notNull(value);
    }

    public static void requireNonEmpty(String value) {
        notNull(value);
        // Null fails first with NullPointerException, so only a non-null empty string reaches this
        // IllegalArgumentException.
        if (value.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The comparison is strict: greaterThan(0, 0, m) throws, while atLeast(0, 0, m) passes.
     */
    public static void greaterThan(long value, long min, String message) {
        checkArgument(value > min, message);
    }

    public static void atLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void requireAtLeast(long value, long min, String message) {
        atLeast(value, min, message);
    }
}
