/*
 * Parser for MS-DOS style listing lines: a date, a 12-hour time, either <DIR> or a byte count,
 * then the name. Lines that do not fit the pattern give null and the base class skips them.
 */
package com.elrorio.inet.cookie;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the listings of MS-DOS style servers:
 * <code>01-15-24  02:30PM       &lt;DIR&gt;          docs</code>,
 * <code>01-15-24  02:31PM              1234 read me.txt</code>.
 */
public class MsdosParser extends LineListingParser {
    /**
     * Groups: 1 the date with a two- or four-digit year, 2 the time with an optional space before
     * AM or PM in any case, 3 <DIR> or digits, 4 the rest of the line as the name, so names with
     * spaces survive.
     */
    private static final Pattern LINE =
            Pattern.compile("(\\d\\d-\\d\\d-\\d\\d(?:\\d\\d)?)\\s+(\\d\\d?:\\d\\d\\s*[AaPp][Mm])\\s+(<DIR>|\\d+)\\s+(.+)");

    FileEntry parseLine(String line) {
        Matcher m = LINE.matcher(line.trim());
        if (!m.matches()) {
            return null;
        }
        FileEntry entry = new FileEntry(m.group(4), line, this);
        entry.setDate(m.group(1));
        entry.setTime(m.group(2));
        entry.setDirectory(m.group(3).equals("<DIR>"));
        // Example: 01-15-24  02:31PM  1234 read me.txt gives size 1234 and name read me.txt; a
        // <DIR> line leaves the size unset.
        if (!entry.isDirectory()) {
            entry.setSize(m.group(3));
        }
        return entry;
    }
}
