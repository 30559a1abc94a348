/*
 * Parser for name-only listings: each non-blank line becomes an entry whose name and raw text are
 * both the untrimmed line.
 */
package com.elrorio.inet.cookie;

/**
 * Reads a listing of names only, one a line, as NLST gives it.
 */
public class ListParser extends LineListingParser {
    FileEntry parseLine(String line) {
        return line.trim().length() > 0 ? new FileEntry(line, line, this) : null;
    }
}
