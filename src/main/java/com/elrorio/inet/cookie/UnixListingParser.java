/*
 * Parses Unix long-format directory listings into FileEntry objects and turns listing dates into
 * Date values. parseListing feeds each line to parseLine, which checks the field count and then
 * reads permissions, link count, owner, group, size, a month-day-time-or-year date and the name in
 * that fixed order from one StringReader. Patterns and messages come by index from the static
 * strings table built at class load. parseDate and parseTimestamp give yearless dates the current
 * year and use adjustYear to move one that would lie in the future back a year; the locale field
 * serves only the month-name check.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class parses the following FTP output:
 * <ul>
 * <code>-r-xr-xr-x   1 owner    group      2521752 Jun 13 17:40 server.jar</code>
 * <code>drwxr-xr-x   4 owner    group            0 Jun 14 00:20 docs</code>
 * <code>-r--r--r-- 	1 owner    group      1650624 Jun 13 20:06 server.exe</code>
 * <code>lrwxrwxrwx  1 admins   users	           26 Nov  7 1995 LATEST-IS-9.2 28636882</code>
 * <ul>
 */
public class UnixListingParser implements ListingParser
{
    // define month constant
    private static final int monthCount = 12;

    private static final int dayCount = 7;

    /**
     * Built once at class load by xorToString; the methods below use it by index: 0 and 1 as
     * timestamp patterns, 1 and 9 as the stored pattern for time and year dates, 2 for month
     * names, 3 and 4 as error messages, 5 as the link marker, 6 for the entry's formatted date, 7
     * and 8 as date patterns in parseDate.
     */
    private static final String[] strings = new String[]{
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        };

    // month field constant
    private static final String[] months = new String[]{
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars(""))
    };


    // Constructors
    /**
     * Create a new instance.
     */
    public UnixListingParser ()
    {
    } // ()


    /* (non-Javadoc)
     * @see com.elrorio.inet.cookie.ListingParser#parseListing(java.io.BufferedReader)
     */
    public Enumeration parseListing (BufferedReader reader) throws IOException
    {
        // Same loop as LineListingParser: one entry per line that parseLine accepts, in listing
        // order; the reader is read to its end and left open.
        FileEntry entry;
        Vector vector = new Vector();
        String line = "";
        while ((line = reader.readLine()) != null)
        {
            entry = parseLine(line);
            if (entry != null)
                vector.addElement(entry);
        }
        return vector.elements();
    } // parseListing()

    /**
     * Parses the date and time of an entry using the given time zone and locale.
     */
    public Date parseDate (
        FileEntry fileEntry,
        TimeZone timeZone,
        Locale locale)
     throws ParseException
    {
        // Tries the strings[8] pattern first, with the time zone if one is given, then on failure
        // strings[7] without the time zone and without year adjustment; a null locale means
        // Locale.US.
        SimpleDateFormat formatter = null;
        Date date;
        try
        {
            if (locale != null)
                formatter = new SimpleDateFormat(strings[8], locale);
            else
                formatter = new SimpleDateFormat(strings[8], Locale.US);
            
            if (timeZone != null)
                formatter.setTimeZone(timeZone);
            
            // The entry's date and time are joined with one space, so the pattern must expect that
            // layout.
            date = formatter.parse(fileEntry.getDate() + " " + fileEntry.getTime ());
            
            // set current year in date
            Calendar calendar = new GregorianCalendar();
            // The parsed date gets this year from a calendar in the default zone. Example: read in
            // March, a December entry first lands this December, lies in the future, and
            // adjustYear moves it to last December.
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, currentYear);
            date = adjustYear(calendar.getTime(), calendar, currentYear);
        } catch (ParseException e)
        {
            if (locale != null)
            {
                // A ParseException from this second pattern is not caught here and reaches the
                // caller.
                formatter = new SimpleDateFormat(strings[7], locale);
                date = formatter.parse(fileEntry.getDate() + " " + fileEntry.getTime ());
            } else
            {
                formatter = new SimpleDateFormat(strings[7], Locale.US);
                date = formatter.parse(fileEntry.getDate() + " " + fileEntry.getTime ());
            }
        }
        return date;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.cookie.ListingParser#parseDate(com.elrorio.inet.cookie.FileEntry)
     */
    public Date parseDate (FileEntry fileEntry) throws ParseException
    {
        // Default zone and Locale.US, through the three-argument form.
        return parseDate(fileEntry, null, null);
    } // parseDate()

    /**
     * Checks for values that would indicate that a given line
     * contains a date-value.
     * @param line The line to check
     * @return
     */
    private boolean hasMonthToken (String line)
    {
        // True only when the sixth whitespace token is three characters long and a month name in
        // the locale field; too few tokens make nextToken throw, which gives false.
        try
        {
            StringTokenizer tokenizer = new StringTokenizer(line);
            String token = "";
            for (int i = 0; i < 5; i++)
            {
                token = tokenizer.nextToken();
            }
            token = tokenizer.nextToken().toLowerCase();
            if (token.length() != 3)
                return false;
            return (isMonthName(token));
        } catch (Exception e)
        {
            return false;
        }
    } // hasMonthToken()


    /**
     * Formats the first day of each of the twelve months with the strings[2] pattern in the locale
     * field and compares ignoring case; a new formatter is built per call, so setLocale takes
     * effect at once.
     */
    private boolean isMonthName (String name)
    {
        Calendar calendar = Calendar.getInstance();
        String format = strings[2];
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < UnixListingParser.monthCount; i++)
        {
            calendar.set(Calendar.MONTH, i);
            String monthName = formatter.format(calendar.getTime());
            if (name.equalsIgnoreCase(monthName))
                return true;
        }
        return false;
    } // isMonthName()


    /**
     * Splits on the space character only and needs at least eight tokens; a tab is not a separator
     * here though readToken treats it as one. The first example line in the class comment gives
     * nine tokens.
     */
    private boolean hasFieldCount (String line)
    {
        StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
        if (tokenizer.countTokens() < 8)
        {
            return false;
        }
        return true;
    } // hasFieldCount()


    /**
     * Parses a single listing line; returns null if the line can't be parsed.
     */
    public FileEntry parseLine (String line)
    {
        // Any exception from the field readers, number parsing or monthIndex is printed and turns
        // the line into null, which parseListing skips; a two-token line such as total 12 already
        // fails the field count.
        FileEntry entry = null;
        try
        {
            if (!hasFieldCount(line))
                return null;
            StringReader reader = new StringReader(line);

            // Each readToken consumes the single whitespace after its token; the link count is
            // read and dropped.
            String permissions = readToken(reader);
            readToken(reader); // skip linkCount
            String owner = readToken(reader);
            String group = readToken(reader);
            long size = readSize(reader);
            DatedValue datedValue = readDatedValue(reader);
            // The name is the rest of the line after the separator behind the time or year, so
            // spaces inside it survive and extra separating spaces stay at its start. For links
            // readName stops at the marker and toName gets what follows; for other lines the first
            // read takes everything and toName is empty.
            String name = readName(reader, isLink(permissions));
            String toName = readName(reader, false);

            // The directory and link flags both come from the permissions token; the raw line is
            // kept as the last argument.
            entry = new FileEntry(name, size, owner, group, permissions,
                datedValue.formatStored(), datedValue.formatWith(strings[6]),
                isDirectory(permissions), isLink(permissions), toName, 0, line);
            
        } catch (Exception e)
        {
            e.printStackTrace();
            entry = null;
        }
        return entry;
    } // parseLine()


    /**
     * Skips whitespace and returns the first other character; at end of input it returns (char)
     * -1, which readToken and readSize append like any other character.
     */
    private char readNonWhitespace (StringReader reader) throws Exception
    {
        int ch;
        while ((ch = reader.read()) != -1)
        {
            if (!Character.isWhitespace((char) ch))
                return (char) ch;
        }
        return (char) ch;
    } // readNonWhitespace()


    /**
     * Skips leading whitespace, then collects characters up to the first whitespace, which is
     * consumed but not kept.
     */
    private String readToken (StringReader reader) throws Exception
    {
        StringBuffer buf = new StringBuffer();
        buf.append(readNonWhitespace(reader));
        int ch;
        while ((ch = reader.read()) != -1)
        {
            if (Character.isWhitespace((char) ch))
                break;
            buf.append((char) ch);
        }
        return buf.toString();
    } // readToken()


    /**
     * Reads a token as readToken does and parses it as a long, so only plain digits pass. End of
     * input right after the size throws with strings[3], since a date and name must still follow.
     */
    private long readSize (StringReader reader) throws Exception
    {
        StringBuffer buf = new StringBuffer();
        buf.append(readNonWhitespace(reader));
        int ch;
        while ((ch = reader.read()) != -1)
        {
            if (Character.isWhitespace((char) ch))
                break;
            buf.append((char) ch);
        }
        if (ch == -1)
            throw new Exception(strings[3]);
        return Long.parseLong(buf.toString());
    } // readSize()

    /**
     * Reads to the end of the line. With isLink it stops once strings[5] is found starting four
     * characters before the end of what was read; the character read at that moment is dropped and
     * the rest is left for the next call.
     */
    private String readName (StringReader reader, boolean isLink) throws Exception
    {
        StringBuffer buf = new StringBuffer();
        int ch;
        while ((ch = reader.read()) != -1)
        {
            if (isLink && buf.length() >= 4 && (buf.lastIndexOf(strings[5]) == buf.length() - 4))
                break;
            buf.append((char) ch);
        }
        return buf.toString();
    }
    

    /**
     * Reads month, day and a third token. A colon marks hour:minute with the year left current; no
     * colon marks a year with hour and minute left at the clock time. Seconds always come from the
     * clock. Example: 17:40 sets hour 17 and minute 40 and picks strings[1]; 1995 sets that year
     * and picks strings[9].
     */
    private DatedValue readDatedValue (StringReader reader) throws Exception
    {
        String month = readToken(reader);
        String day = readToken(reader);
        String timeOrYear = readToken(reader);
        String format = null;

        Calendar calendar = Calendar.getInstance();
        // The month is set before the day; with a lenient Calendar a day past the month's end
        // rolls into the next month.
        calendar.set(Calendar.MONTH, monthIndex(month));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

        int colonIndex = timeOrYear.indexOf(':');
        if (colonIndex == -1)
        {
            calendar.set(Calendar.YEAR, Integer.parseInt(timeOrYear));
            format = strings[9];
        } else
        {
            calendar.set(Calendar.HOUR_OF_DAY, Integer
                .parseInt(timeOrYear.substring(0, colonIndex)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeOrYear
                .substring(colonIndex + 1)));

            format = strings[1];
        }
        
        // No adjustYear here, so a time-style date keeps the current year even if that places it
        // in the future.
        return new DatedValue(this, calendar.getTime(), format);
    } // readDatedValue()


    /**
     * Uppercases the name and returns its position in months, matching Calendar.MONTH numbering
     * from 0; the comparison is exact, so only entries equal to an uppercased token can match. No
     * match throws with strings[4] followed by the name, and parseLine drops the line.
     */
    private int monthIndex (String monthName) throws Exception
    {
        monthName = monthName.toUpperCase();
        for (int i = 0, n = months.length; i < n; ++i)
        {
            if (months[i].equals(monthName))
                return i;
        } // for
        throw new Exception(strings[4] + monthName);
    } // monthIndex()


    private boolean isDirectory (String permissions)
    {
        return permissions.startsWith("");
    } // isDirectory()


    private boolean isLink (String permissions)
    {
        return permissions.startsWith("");
    } // isLink()

    /* (non-Javadoc)
     * @see com.elrorio.inet.cookie.ListingParser#parseTimestamp(java.lang.String)
     */
    public Date parseTimestamp (String timestamp) throws ParseException
    {
        // Tries strings[0] then strings[1], both in Locale.US and the default zone; either way the
        // year becomes the current one and adjustYear moves a future result back a year. A
        // ParseException from the second pattern reaches the caller.
        Date date;
        try
        {
            date = new SimpleDateFormat(strings[0], Locale.US)
                .parse(timestamp);
            // set current year in date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, currentYear);
            date = calendar.getTime();
            date = adjustYear(date, calendar, currentYear);
        } catch (ParseException pe)
        {
            date = new SimpleDateFormat(strings[1], Locale.US).parse(timestamp);
            // set current year in date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, currentYear);
            date = calendar.getTime();
            date = adjustYear(date, calendar, currentYear);
        }
        return date;
    } // parseTimestamp()


    /**
     * Starts as Locale.US and is read only by isMonthName; parseDate takes its own locale argument
     * instead.
     */
    private Locale locale = Locale.US;

    /**
     * Sets the locale used to recognize month names.
     */
    public void setLocale (Locale newLocale)
    {
        this.locale = newLocale;
    } // setLocale()

    /**
     * Moves the date back one year if the parsed date lies in the future.
     * @param date
     *     The date to adjust.
     * @param calendar
     *     The calendar to use
     * @param presentYear
     *     The year to use
     * @return
     *     The adjusted date
     */
    private Date adjustYear (Date date, Calendar calendar, int presentYear)
    {
        // The calendar must already hold the date with the present year set, since only its YEAR
        // field is changed and read back; a date at or before the current clock time is returned
        // unchanged.
        if (date.after(new Date()))
        {
            calendar.set(Calendar.YEAR, presentYear - 1);
            date = calendar.getTime();
        }
        return date;
    } // adjustYear()

    /**
     * Prepares the characters of an encoded string for decoding.
     * 
     * @param text
     * @return The characters of this text.
     */
    private static char[] toXorChars(String text)
    {
        // Only a one-character text is changed, XORed with 0x5C; empty or longer text passes
        // through as its characters.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
        	chars[0] ^= 0x5C;
        }
        return chars;
    }

    /**
     * Decodes XOR-encoded characters into an interned string.
     * 
     * @param chars
     * @return The decoded string.
     */
    private static String xorToString(char[] chars) {
        // XORs each character in place with one of five fixed keys chosen by its position modulo 5
        // and returns the interned result, so the input array is changed. For a one-character text
        // both the 0x5C from toXorChars and the position-0 key apply.
        for (int i = 0, n = chars.length; i < n; i++) {
        	char xor;
        	switch(i % 5) {
        	case 0:
        		xor = 0x01;
        		break;
        	case 1:
        		xor = 0x17;
        		break;
        	case 2:
        		xor = 0x10;
        		break;
        	case 3:
        		xor = 0x53;
        		break;
        	default:
        		xor = (char) 0x5C;
        		break;
        	} 
        	chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }

} // class UnixListingParser
