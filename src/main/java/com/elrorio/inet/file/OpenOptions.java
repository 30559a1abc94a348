/*
 * Holds a bit set the caller builds; the constants use bits above the OpenMode flags, so both can
 * be ORed into one word without overlap.
 */
package com.elrorio.inet.file;

/**
 * Options for opening a remote file, as SFTP open flags.
 */
public class OpenOptions {
    public static final int APPEND = 0x04;
    public static final int CREATE = 0x08;
    public static final int TRUNCATE = 0x10;
    public static final int EXCLUSIVE = 0x20;
    public static final int TEXT = 0x40;

    private final int flags;

    public OpenOptions(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
