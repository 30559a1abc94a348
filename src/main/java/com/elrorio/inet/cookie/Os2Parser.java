package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the listings of OS/2 servers: size, attributes, date, time and name, as
 * <code>     0           DIR   05-12-97   16:44  PSFONTS</code>,
 * <code> 36611      A          04-23-03   10:57  read me.txt</code>.
 */
public class Os2Parser implements ListingParser {
    private static final Pattern LINE =
            Pattern.compile("(\\d+)\\s+(.*?)\\s*(\\d\\d-\\d\\d-\\d+)\\s+(\\d\\d?:\\d\\d)\\s+(.+)");

    public Enumeration parseListing(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher m = LINE.matcher(line.trim());
            if (m.matches()) {
                FileEntry entry = new FileEntry(m.group(5), line, this);
                entry.setSize(m.group(1));
                entry.setDirectory(m.group(2).indexOf("DIR") >= 0);
                entry.setDate(m.group(3));
                entry.setTime(m.group(4));
                entries.addElement(entry);
            }
        }
        return entries.elements();
    }
}
