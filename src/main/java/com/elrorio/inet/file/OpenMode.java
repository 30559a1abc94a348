/*
 * Access modes whose flag values combine: READ_WRITE is the bitwise OR of READ and WRITE.
 */
package com.elrorio.inet.file;

/**
 * How a remote file is opened, with its SFTP open flags.
 */
public enum OpenMode {
    READ(1), WRITE(2), READ_WRITE(3);

    private final int flags;

    OpenMode(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
