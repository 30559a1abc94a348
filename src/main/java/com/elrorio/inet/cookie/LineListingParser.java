/*
 * Shared base for listing parsers whose formats have one entry per line: parseListing reads the
 * reader to its end and hands each line to the subclass's parseLine.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A listing parser that reads each line on its own.
 */
abstract class LineListingParser implements ListingParser {
    public Enumeration parseListing(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line;
        // Lines for which parseLine returns null, such as blank lines in ListParser, are dropped;
        // an empty reader yields an empty enumeration, and the reader is left open.
        while ((line = reader.readLine()) != null) {
            FileEntry entry = parseLine(line);
            if (entry != null) {
                entries.addElement(entry);
            }
        }
        return entries.elements();
    }

    /** The entry of a line, or null when the line is none. */
    abstract FileEntry parseLine(String line);
}
