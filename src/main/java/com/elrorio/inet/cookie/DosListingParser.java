/*
 * Turns listing lines into FileEntry objects. Each line is split on whitespace into a date, a
 * time, two fields stored as owner and group, a type marker and a name. parseListing reads every
 * line, and parseLine returns an entry or null to drop the line. The marker and date-pattern
 * strings are static, built once at class load by xorToString. parseDate and parseTimestamp each
 * try one pattern and fall back to a second.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class parses listing lines made of a date, a time, two further
 * fields, a type marker and a name.
 */
public class DosListingParser implements ListingParser
{

    // Object fields
    /**
     * Create a new instance.
     */
    public DosListingParser ()
    {
    } // ()


    /**
     * A line is kept only if it has at least six tokens and its fifth token is a known type
     * marker. For example, the tokens "a b c d M x y" give date a, time b, owner c, group d and
     * filename "x y".
     */
    private FileEntry parseLine (String line)
    {
        StringTokenizer tokenizer = new StringTokenizer(line);
        if (tokenizer.countTokens() < 6)
            return null; // Ignore

        FileEntry entry = new FileEntry("", line, this);
        entry.setDate(tokenizer.nextToken()); // date
        entry.setTime(tokenizer.nextToken()); // time
        entry.setOwner(tokenizer.nextToken());
        entry.setGroup(tokenizer.nextToken());
        String name = tokenizer.nextToken();
        if (isSkippableName(name))
            return null; // skip
        // The entry counts as a directory when the marker token does not start with typeMarker.
        entry.setDirectory(isEntryLine(name));
        // All remaining tokens are rejoined with single spaces, so filenames containing spaces are
        // kept, although runs of spaces collapse to one.
        entry.setFilename(joinRemaining(tokenizer));
        return entry;
    } // parseLine()


    private String joinRemaining (StringTokenizer tokenizer)
    {
        String value = ""; // the name

        while (tokenizer.hasMoreElements())
        {
            value += " " + tokenizer.nextToken();
        }
        // The trim removes the leading space added before the first token.
        return value.trim();
    } // joinRemaining()


    private boolean isEntryLine (String item)
    {
        return !item.startsWith(typeMarker);
    } // isEntryLine()


    private static final String typeMarker = xorToString("".toCharArray());
    private static final String otherTypeMarker = xorToString("".toCharArray());

    /**
     * Only an exact match with one of the two markers lets the line through.
     */
    private boolean isSkippableName (String item)
    {
        // skip anything that is not one of the known type markers
        if (item.equals(otherTypeMarker))
            return false;
        if (item.equals(typeMarker))
            return false;
        return true;
    } // isSkippableName()

    /**
     * Indices 2 and 3 serve parseTimestamp, while indices 1 and 0 serve parseDate.
     */
    private static final String[] formats = {
        xorToString("".toCharArray()),
        xorToString("".toCharArray()),
        xorToString("".toCharArray()),
        xorToString("".toCharArray()) };

    /* (non-Javadoc)
     * @see com.elrorio.inet.cookie.ListingParser#parseTimestamp(java.lang.String)
     */
    public Date parseTimestamp (String timestamp) throws ParseException
    {
        Date date;
        try
        {
            date = new SimpleDateFormat(formats[2]).parse(timestamp);
        } catch (ParseException pe)
        {
            // If this fallback pattern also fails, the ParseException goes to the caller.
            date = new SimpleDateFormat(formats[3]).parse(timestamp);
        }
        return date;
    } // parseTimestamp()

    /* (non-Javadoc)
     * @see com.elrorio.inet.cookie.ListingParser#parseDate(com.elrorio.inet.cookie.FileEntry)
     */
    public Date parseDate (FileEntry entry) throws ParseException
    {
        Date date;
        try
        {
            // The date and time fields are joined with one space before parsing.
            date = new SimpleDateFormat(formats[1]).parse(entry
                .getDate() + " " + entry.getTime());
        } catch (ParseException pe)
        {
            date = new SimpleDateFormat(formats[0]).parse(entry
                .getDate() + " " + entry.getTime());
        }
        return date;
    } // parseDate()

    /* (non-Javadoc)
     * @see com.elrorio.inet.cookie.ListingParser#parseListing(java.io.BufferedReader)
     */
    public Enumeration parseListing (BufferedReader reader) throws IOException
    {
        FileEntry entry;
        Vector vector = new Vector();
        String line = "";
        // Reads until the end of the stream, and any IOException from the reader propagates.
        while ((line = reader.readLine()) != null)
        {
            entry = parseLine(line);
            if (entry != null)
                vector.add(entry);
        }
        // The entries come back in the order their lines were read.
        return vector.elements();
    } // parseListing()

    /*
     * Decodes XOR-encoded characters into an interned string.
     * 
     * @param chars
     * @return The decoded string.
     */
    private static String xorToString(char[] chars) {
        // Each char is XORed with a key chosen by its position modulo 5, so the keys repeat every
        // five characters, and the passed array is overwritten in place.
        for (int i = 0, n = chars.length; i < n; i++) {
            char xor;
            switch(i % 5) {
            case 0:
            	xor = 0x7A;
            	break;
            case 1:
            	xor = 0x0F;
            	break;
            case 2:
            	xor = 0x3C;
            	break;
            case 3:
            	xor = 0x5F;
            	break;
            default:
            	xor = 0x55;
            		break;
            } 
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }
    
} // class DosListingParser
