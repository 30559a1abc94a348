package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Reads the entries of a directory listing that an FTP server sends.
 */
public interface ListingParser {
    /** Returns the FileEntry objects of the lines that the parser can read. */
    Enumeration parseListing(BufferedReader reader) throws IOException;
}
