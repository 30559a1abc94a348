/*
 * Maps SFTP version 4 type codes to constants; fromCode searches the values in turn and answers
 * UNKNOWN for any unlisted code, so it never throws or returns null.
 */
package com.elrorio.inet.file;

/**
 * The kind of a remote file, with its SFTP version 4 type code.
 */
public enum FileType {
    REGULAR(1), DIRECTORY(2), SYMLINK(3), SPECIAL(4), UNKNOWN(5);

    private final int code;

    FileType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static FileType fromCode(int code) {
        for (FileType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
