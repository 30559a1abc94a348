/*
 * Feeds each directory-listing parser a multi-line listing through a reader over a string,
 * collects the enumeration it returns into a list, and checks the fields of each entry. Lines that
 * fit no pattern, blank lines and header lines are expected to produce no entry. The last test
 * formats a cookie with CookieCodec and parses it back.
 */
package com.elrorio.inet.cookie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class ListingParsersTest {
    /**
     * Collections.list drains the returned Enumeration into a list in the order the parser
     * produced entries, so tests can index them by position.
     */
    private static List<FileEntry> parse(ListingParser parser, String listing) throws Exception {
        return Collections.list(parser.parseListing(new BufferedReader(new StringReader(listing))));
    }

    @Test
    void unixStyleLines() throws Exception {
        // The header line and the line with a date but no time or name must yield no entry, so
        // four lines give two entries, and the name keeps its inner space.
        List<FileEntry> entries = parse(new DirectoryListingParser(), "total 8\n"
                + "-r-xr-xr-x   1 owner    group      2521752 Jun 13 17:40 server.jar\n"
                + "-rw-r--r--   1 owner    group            0 Jun 13\n"
                + "drwxr-xr-x   4 owner    group            0 Jun  4 00:20 my docs\n");
        assertEquals(2, entries.size());
        FileEntry jar = entries.get(0);
        assertEquals("server.jar", jar.getName());
        assertEquals(2521752, jar.getSize());
        // The test expects getDate to join month and day with one space: "Jun" and "13" give "Jun
        // 13".
        assertEquals("Jun 13", jar.getDate());
        assertEquals("Jun", jar.getMonth());
        assertEquals("13", jar.getDay());
        assertEquals("17:40", jar.getTime());
        assertEquals("my docs", entries.get(1).getName());
        // The padded day in "Jun  4" comes back as "4", without the extra space.
        assertEquals("4", entries.get(1).getDay());
        // parseTimestamp signals text with no date by throwing ParseException rather than
        // returning a value.
        assertThrows(ParseException.class, () -> new DirectoryListingParser().parseTimestamp("no date"));
    }

    @Test
    void msdosLines() throws Exception {
        // Lines end in CRLF, "<DIR>" stands in the size column for a directory, and the third
        // line, which fits no pattern, is dropped instead of failing the parse.
        List<FileEntry> entries = parse(new MsdosParser(), "01-15-24  02:30PM       <DIR>          docs\r\n"
                + "01-15-24  02:31PM              1234 read  me.txt\r\nnot a listing line\r\n");
        assertEquals(2, entries.size());
        assertEquals("docs", entries.get(0).getName());
        assertTrue(entries.get(0).isDirectory());
        FileEntry file = entries.get(1);
        // Two spaces inside the name survive, so the name is the rest of the line after the size,
        // not a whitespace-split token.
        assertEquals("read  me.txt", file.getName());
        assertFalse(file.isDirectory());
        assertEquals(1234, file.getSize());
        assertEquals("01-15-24", file.getDate());
        assertEquals("02:31PM", file.getTime());
    }

    @Test
    void os2Lines() throws Exception {
        // In these lines the size comes first, after leading spaces, and "DIR" sits in the
        // attribute column where a file has "A".
        List<FileEntry> entries = parse(new Os2Parser(), "     0           DIR   05-12-97   16:44  PSFONTS\n"
                + " 36611      A          04-23-03   10:57  read me.txt\n");
        assertEquals(2, entries.size());
        assertEquals("PSFONTS", entries.get(0).getName());
        assertTrue(entries.get(0).isDirectory());
        FileEntry file = entries.get(1);
        assertEquals("read me.txt", file.getName());
        assertEquals(36611, file.getSize());
        assertFalse(file.isDirectory());
        assertEquals("04-23-03", file.getDate());
        assertEquals("10:57", file.getTime());
    }

    @Test
    void nameOnlyLines() throws Exception {
        // The empty middle line yields no entry, so three lines give two names, and "sub dir"
        // keeps its space.
        List<FileEntry> entries = parse(new ListParser(), "a.txt\n\nsub dir\n");
        assertEquals(2, entries.size());
        assertEquals("a.txt", entries.get(0).getName());
        assertEquals("sub dir", entries.get(1).getName());
    }

    @Test
    void factLineFormattedAndParsedBack() {
        CookieCodec codec = new CookieCodec();
        Cookie cookie = new Cookie("file name.txt");
        cookie.setMaxAge(Long.valueOf(4096));
        // The name contains a space and the max-age is set, so both must survive the format and
        // parse trip unchanged.
        Cookie back = codec.parse(codec.format(cookie));
        assertEquals("file name.txt", back.getName());
        assertEquals(Long.valueOf(4096), back.getMaxAge());
    }
}
