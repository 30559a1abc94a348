/*
 * Turns a text directory listing into FileEntry objects and parses their date fields. parseListing
 * reads line by line and hands each line to parseEntry, which splits it on whitespace. Lines with
 * fewer than eight tokens are dropped. The parseDate and parseTimestamp methods turn an entry's
 * month, day or time text into a Date, forcing the current year. The date patterns come from the
 * static strings table built at class load.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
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

public class DirectoryListingParser implements ListingParser
{
    public DirectoryListingParser()
    {
    }

    /**
     * Returns an Enumeration over a Vector, so entries keep listing order. Lines that parseEntry
     * rejects are skipped silently, so an empty reader gives an empty enumeration.
     */
    public Enumeration parseListing(BufferedReader reader)
        throws IOException
    {
        int flag = TransferEvent.flag;
        Vector entries = new Vector();
        String line;
        while((line = reader.readLine()) != null)
        {
            FileEntry entry = parseEntry(line);
            if(entry != null)
                entries.add(entry);
            // With a nonzero flag, only the first line is examined.
            if(flag != 0)
                break;
        }
        return entries.elements();
    }

    /**
     * Tries pattern strings[1] first, then falls back to strings[0] on ParseException. A null
     * locale means Locale.US. A null timezone leaves the format's default zone.
     */
    public Date parseDate(FileEntry entry, TimeZone timezone, Locale locale)
        throws ParseException
    {
        int flag = TransferEvent.flag;
        SimpleDateFormat format = null;
        Date date;
        try
        {
            if(locale != null)
                format = new SimpleDateFormat(strings[1], locale);
            else
                format = new SimpleDateFormat(strings[1], Locale.US);
            if(timezone != null)
                format.setTimeZone(timezone);
            // The text parsed is month, a single space, then day, so the patterns must match that
            // shape.
            Date parsed = format.parse(entry.getMonth() + " " + entry.getDay());
            // the parsed value carries no year, so the current year is applied
            GregorianCalendar calendar = new GregorianCalendar();
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(parsed);
            calendar.set(Calendar.YEAR, year);
            date = calendar.getTime();
        }
        catch(ParseException e)
        {
            // Fallback path: with a caller locale the result is returned directly, without the
            // timezone or the current-year adjustment. With a null locale, strings[0] is used with
            // Locale.US, also with no timezone or year fix.
            if(flag == 0)
            {
                if(locale != null)
                    return (new SimpleDateFormat(strings[0], locale)).parse(entry.getMonth() + " " + entry.getDay());
                format = new SimpleDateFormat(strings[0], Locale.US);
            }
            // A ParseException here propagates to the caller; there is no third attempt.
            date = format.parse(entry.getMonth() + " " + entry.getDay());
        }
        return date;
    }

    public Date parseDate(FileEntry entry)
        throws ParseException
    {
        // Same as passing null for both, so Locale.US and the format's default zone apply.
        return parseDate(entry, null, null);
    }

    /**
     * Token layout: permissions, one skipped field, owner, group, size, two date tokens, a time
     * token, then the name. For example, eight tokens give an empty name.
     */
    private FileEntry parseEntry(String line)
    {
        int flag = TransferEvent.flag;
        StringTokenizer tokens = new StringTokenizer(line);
        if(tokens.countTokens() < 8)
            return null;
        FileEntry entry = new FileEntry("", line, this);
        entry.setPermissions(tokens.nextToken());
        // Second column is read and discarded.
        tokens.nextToken();
        entry.setOwner(tokens.nextToken());
        entry.setGroup(tokens.nextToken());
        entry.setSize(tokens.nextToken());
        // Month and day are stored joined by one space; parseDate later splits them back through
        // getMonth and getDay.
        entry.setDate(tokens.nextToken() + " " + tokens.nextToken());
        String time = tokens.nextToken();
        // With flag 0 the indexOf test decides whether the raw time token is kept or strings[3] is
        // stored in its place.
        if(flag == 0)
        {
            if(time.indexOf("") != -1)
                entry.setTime(time);
            else
                entry.setTime(strings[3]);
        }
        else
        {
            entry.setTime(time);
        }
        // the remaining tokens form the name
        StringBuffer name = new StringBuffer();
        // StringTokenizer collapses whitespace runs, so a name with several spaces in a row comes
        // back with single spaces.
        while(tokens.hasMoreTokens())
        {
            name.append(tokens.nextToken());
            if(!tokens.hasMoreTokens())
                continue;
            name.append(" ");
            if(flag != 0)
                return entry;
        }
        entry.setName(name.toString());
        return entry;
    }

    /**
     * Parses with pattern strings[2] in Locale.US and then replaces the year with the current one.
     * The default zone applies, and a mismatch throws ParseException.
     */
    public Date parseTimestamp(String text)
        throws ParseException
    {
        Date date = (new SimpleDateFormat(strings[2], Locale.US)).parse(text);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        date = calendar.getTime();
        return date;
    }

    private static final String strings[];

    /**
     * Fills the four pattern and marker strings once. Each is made by XOR-ing chars with the key
     * picked by index mod 5, the same keys for all four.
     */
    static 
    {
        String as[] = new String[4];
        char ac[] = "".toCharArray();
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            int k = ac[j];
            switch(j % 5)
            {
            case 0: // '\0'
                k ^= 0x2b;
                break;

            case 1: // '\001'
                k ^= 0x62;
                break;

            case 2: // '\002'
                k ^= 0xb;
                break;

            case 3: // '\003'
                k ^= 0x12;
                break;

            default:
                k ^= 0x60;
                break;
            }
            ac[j] = (char)k;
        }

        as[0] = (new String(ac)).intern();
        char ac1[] = "".toCharArray();
        int l = ac1.length;
        for(int i1 = 0; l > i1; i1++)
        {
            int j1 = ac1[i1];
            switch(i1 % 5)
            {
            case 0: // '\0'
                j1 ^= 0x2b;
                break;

            case 1: // '\001'
                j1 ^= 0x62;
                break;

            case 2: // '\002'
                j1 ^= 0xb;
                break;

            case 3: // '\003'
                j1 ^= 0x12;
                break;

            default:
                j1 ^= 0x60;
                break;
            }
            ac1[i1] = (char)j1;
        }

        as[1] = (new String(ac1)).intern();
        char ac2[] = "".toCharArray();
        int k1 = ac2.length;
        for(int l1 = 0; k1 > l1; l1++)
        {
            int i2 = ac2[l1];
            switch(l1 % 5)
            {
            case 0: // '\0'
                i2 ^= 0x2b;
                break;

            case 1: // '\001'
                i2 ^= 0x62;
                break;

            case 2: // '\002'
                i2 ^= 0xb;
                break;

            case 3: // '\003'
                i2 ^= 0x12;
                break;

            default:
                i2 ^= 0x60;
                break;
            }
            ac2[l1] = (char)i2;
        }

        as[2] = (new String(ac2)).intern();
        char ac3[] = "".toCharArray();
        int j2 = ac3.length;
        for(int k2 = 0; j2 > k2; k2++)
        {
            int l2 = ac3[k2];
            switch(k2 % 5)
            {
            case 0: // '\0'
                l2 ^= 0x2b;
                break;

            case 1: // '\001'
                l2 ^= 0x62;
                break;

            case 2: // '\002'
                l2 ^= 0xb;
                break;

            case 3: // '\003'
                l2 ^= 0x12;
                break;

            default:
                l2 ^= 0x60;
                break;
            }
            ac3[k2] = (char)l2;
        }

        as[3] = (new String(ac3)).intern();
        strings = as;
    }
}
