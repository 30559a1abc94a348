/*
 * Immutable name and value pair; the four constants are shared instances for the standard values.
 */
package com.elrorio.inet.cookie;

/**
 * The "type" fact of an MLST/MLSD entry (RFC 3659): one of the four known values, or an
 * OS-specific "name=value".
 */
public class CookieOption {
    /**
     * No equals is defined, so a new CookieOption with the same value is neither == nor equal to
     * these constants; to match one of them, compare getValue.
     */
    public static final CookieOption KNOWN_FIRST = new CookieOption("", "file");
    public static final CookieOption KNOWN_SECOND = new CookieOption("", "cdir");
    public static final CookieOption KNOWN_THIRD = new CookieOption("", "pdir");
    public static final CookieOption KNOWN_FOURTH = new CookieOption("", "dir");

    private final String name;
    private final String value;

    public CookieOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
