package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads a listing of names only, one a line, as NLST gives it.
 */
public class ListParser implements ListingParser {
    public Enumeration parseListing(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
                entries.addElement(new FileEntry(line, line, this));
            }
        }
        return entries.elements();
    }
}
