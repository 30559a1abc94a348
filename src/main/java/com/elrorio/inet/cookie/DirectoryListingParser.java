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

    public Enumeration parseListing(BufferedReader bufferedreader)
        throws IOException
    {
        int flag = TransferEvent.flag;
        Vector entries = new Vector();
        String s;
        while((s = bufferedreader.readLine()) != null)
        {
            FileEntry fileentry = parseEntry(s);
            if(fileentry != null)
                entries.add(fileentry);
            if(flag != 0)
                break;
        }
        return entries.elements();
    }

    public Date parseDate(FileEntry fileentry, TimeZone timezone, Locale locale)
        throws ParseException
    {
        int flag = TransferEvent.flag;
        SimpleDateFormat simpledateformat = null;
        Date date;
        try
        {
            if(locale != null)
                simpledateformat = new SimpleDateFormat(strings[1], locale);
            else
                simpledateformat = new SimpleDateFormat(strings[1], Locale.US);
            if(timezone != null)
                simpledateformat.setTimeZone(timezone);
            Date parsed = simpledateformat.parse(fileentry.getMonth() + " " + fileentry.getDay());
            // the parsed value carries no year, so the current year is applied
            GregorianCalendar gregoriancalendar = new GregorianCalendar();
            int j = gregoriancalendar.get(1);
            gregoriancalendar.setTime(parsed);
            gregoriancalendar.set(1, j);
            date = gregoriancalendar.getTime();
        }
        catch(ParseException parseexception)
        {
            if(flag == 0)
            {
                if(locale != null)
                    return (new SimpleDateFormat(strings[0], locale)).parse(fileentry.getMonth() + " " + fileentry.getDay());
                simpledateformat = new SimpleDateFormat(strings[0], Locale.US);
            }
            date = simpledateformat.parse(fileentry.getMonth() + " " + fileentry.getDay());
        }
        return date;
    }

    public Date parseDate(FileEntry fileentry)
        throws ParseException
    {
        return parseDate(fileentry, null, null);
    }

    private FileEntry parseEntry(String s)
    {
        int flag = TransferEvent.flag;
        StringTokenizer stringtokenizer = new StringTokenizer(s);
        if(stringtokenizer.countTokens() < 8)
            return null;
        FileEntry fileentry = new FileEntry("", s, this);
        fileentry.setPermissions(stringtokenizer.nextToken());
        stringtokenizer.nextToken();
        fileentry.setOwner(stringtokenizer.nextToken());
        fileentry.setGroup(stringtokenizer.nextToken());
        fileentry.setSize(stringtokenizer.nextToken());
        fileentry.setDate(stringtokenizer.nextToken() + " " + stringtokenizer.nextToken());
        String s1 = stringtokenizer.nextToken();
        if(flag == 0)
        {
            if(s1.indexOf("") != -1)
                fileentry.setTime(s1);
            else
                fileentry.setTime(strings[3]);
        }
        else
        {
            fileentry.setTime(s1);
        }
        // the remaining tokens form the name
        StringBuffer stringbuffer = new StringBuffer();
        while(stringtokenizer.hasMoreTokens())
        {
            stringbuffer.append(stringtokenizer.nextToken());
            if(!stringtokenizer.hasMoreTokens())
                continue;
            stringbuffer.append(" ");
            if(flag != 0)
                return fileentry;
        }
        fileentry.setName(stringbuffer.toString());
        return fileentry;
    }

    public Date parseTimestamp(String s)
        throws ParseException
    {
        Date date = (new SimpleDateFormat(strings[2], Locale.US)).parse(s);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(1, Calendar.getInstance().get(1));
        date = calendar.getTime();
        return date;
    }

    private static final String strings[];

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
