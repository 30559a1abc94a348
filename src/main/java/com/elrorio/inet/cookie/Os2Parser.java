/*
 * Parser for OS/2 listing lines: size, an optional run of attributes, date, 24-hour time and name.
 * Lines that do not match give null and are skipped.
 */
package com.elrorio.inet.cookie;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the listings of OS/2 servers: size, attributes, date, time and name, as
 * <code>     0           DIR   05-12-97   16:44  PSFONTS</code>,
 * <code> 36611      A          04-23-03   10:57  read me.txt</code>.
 */
public class Os2Parser extends LineListingParser {
    /**
     * Group 2 is lazy and may be empty, so the attributes are whatever lies between the size and
     * the date; group 5 takes the rest of the line, spaces included.
     */
    private static final Pattern LINE =
            Pattern.compile("(\\d+)\\s+(.*?)\\s*(\\d\\d-\\d\\d-\\d+)\\s+(\\d\\d?:\\d\\d)\\s+(.+)");

    FileEntry parseLine(String line) {
        Matcher m = LINE.matcher(line.trim());
        if (!m.matches()) {
            return null;
        }
        FileEntry entry = new FileEntry(m.group(5), line, this);
        entry.setSize(m.group(1));
        // Example: 0 DIR 05-12-97 16:44 PSFONTS has attributes DIR, so it is a directory; unlike
        // MsdosParser the size is set for directories too.
        entry.setDirectory(m.group(2).indexOf("DIR") >= 0);
        entry.setDate(m.group(3));
        entry.setTime(m.group(4));
        return entry;
    }
}
