/*
 * Converts a Cookie to a single text line and back. The line is a run of key=value pairs for the
 * attributes that are set, then a space, then the cookie name. format writes the known attributes
 * in a fixed order, then the extra properties, then the name. parse splits the line at the first
 * space, splits the leading part into pairs, and sends each pair to a setter by a case-insensitive
 * key match; keys that match nothing go to the cookie's generic property map. Dates, flags and
 * options each have a writer and a reader, and every key name and date pattern is a static
 * constant set once at class load.
 */
package com.elrorio.inet.cookie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no instance state, and each date helper builds its own SimpleDateFormat, so no formatter
 * state is shared between calls.
 */
public final class CookieCodec {

    public String format(Cookie cookie) {
        com.elrorio.files.Checks.notNull(cookie);

        // Attributes are appended in a fixed order, so the same cookie always gives the same text,
        // apart from the iteration order of its property map.
        StringBuffer buf = new StringBuffer();
        Date date;
        if (cookie.getMaxAge() != null) {
            appendPair(maxAgeKey, cookie.getMaxAge().toString(), buf);
        }

        date = cookie.getExpires();
        if (date != null) {
            appendPair(expiresKey, formatDate(cookie.getExpires()), buf);
        }

        date = cookie.getSecondDate();
        if (date != null) {
            appendPair(secondDateKey, formatDate(cookie.getSecondDate()), buf);
        }

        // An option with an empty name is written as its bare value; otherwise it is written as
        // name=value. For example, name x and value y give x=y, which parseOption splits back at
        // the first '='.
        if (cookie.getOption() != null) {
            CookieOption option = cookie.getOption();
            String optionValue = option.getName();
            if (optionValue.length() > 0) {
                optionValue = option.getName() + '=';
            } else {
                optionValue = EMPTY;
            }

            appendPair(optionKey, new StringBuilder().append(optionValue).append(option.getValue()).toString(), buf);
        }

        if (cookie.getDomain() != null) {
            appendPair(domainKey, cookie.getDomain(), buf);
        }

        CookieFlags flags;
        if (cookie.getFlags() != null) {
            flags = cookie.getFlags();
            appendPair(flagsKey, formatFlags(flags), buf);
        }

        if (cookie.getPath() != null) {
            appendPair(pathKey, cookie.getPath(), buf);
        }

        if (cookie.getComment() != null) {
            appendPair(commentKey, cookie.getComment(), buf);
        }

        if (cookie.getVersion() != null) {
            appendPair(versionKey, cookie.getVersion(), buf);
        }

        // The name goes last, after a single space, because parse treats everything after the
        // first space as the name.
        appendAll(cookie.getProperties(), buf);
        buf.append(SPACE).append(cookie.getName());

        return buf.toString();
    }

    /**
     * Appends the EMPTY constant as the separator after each value; parse passes that same
     * constant to the splitter so the two stay in step.
     */
    private void appendPair(String name, String value, StringBuffer buf) {
        buf.append(name).append(EQUALS).append(value).append(EMPTY);
    }

    /**
     * The map is raw, so each key and value is cast to String. A non-String entry throws
     * ClassCastException, and entries with null values are skipped.
     */
    private void appendAll(Map properties, StringBuffer buf) {
        Iterator it = properties.keySet().iterator();

        while (it.hasNext()) {
            String name = (String) it.next();
            String value = (String) properties.get(name);

            if (value != null) {
                appendPair(name, value, buf);
            }
        }
    }

    public Cookie parse(String cookieStr) {
        com.elrorio.files.Checks.notNull(cookieStr);

        // Only the first space separates the pairs from the name, so the name may contain spaces.
        // A space inside any attribute value would move the split point into the pairs.
        int i = cookieStr.indexOf(SPACE);
        // keyNames[1] is the message argument used when the space check fails.
        com.elrorio.files.Checks.greaterThan(i, 0L, keyNames[1]);
        String properties = cookieStr.substring(0, i);
        String name = cookieStr.substring(i + 1);
        Cookie cookie = new Cookie(name);

        // The third argument passed to StringSplitter.split is false.
        String[] pairs = com.elrorio.files.StringSplitter.split(properties, EMPTY, false);
        String value;

        for (int j = 0; j < pairs.length; j++) {
            String pair = pairs[j];
            // Splitting at the first '=' lets a value contain further '=' characters, as option
            // values of the form name=value do.
            int k = pair.indexOf(EQUALS);
            com.elrorio.files.Checks.atLeast(k, 0L, keyNames[0]);

            name = pair.substring(0, k);
            value = pair.substring(k + 1);
            if (maxAgeKey.equalsIgnoreCase(name)) {
                // new Long throws NumberFormatException if the value is not a decimal integer.
                cookie.setMaxAge(new Long(value));
            } else if (expiresKey.equalsIgnoreCase(name)) {
                cookie.setExpires(parseDate(value));
            } else if (secondDateKey.equalsIgnoreCase(name)) {
                cookie.setSecondDate(parseDate(value));
            } else if (optionKey.equalsIgnoreCase(name)) {
                cookie.setOption(parseOption(value));
            } else if (domainKey.equalsIgnoreCase(name)) {
                cookie.setDomain(value);
            } else if (flagsKey.equalsIgnoreCase(name)) {
                // The value is lower-cased first because parseFlags compares against lower-case
                // letters only.
                cookie.setFlags(parseFlags(value.toLowerCase()));
            } else if (pathKey.equalsIgnoreCase(name)) {
                cookie.setPath(value);
            } else if (commentKey.equalsIgnoreCase(name)) {
                cookie.setComment(value);
            } else if (versionKey.equalsIgnoreCase(name)) {
                cookie.setVersion(value);
            } else {
                // Keys that are not recognised are kept as generic properties, and format writes
                // them back after the known attributes.
                cookie.setProperty(name, value);
            }

        }

        return cookie;
    }

    private String formatDate(Date date) {
        SimpleDateFormat format = null;
        String result = null;

        // A time with no millisecond part uses the short pattern, otherwise the long one. For
        // example, 5000 ms gives 5000 % 1000 = 0 and selects the short pattern, while 5250 ms
        // selects the long pattern.
        if (date.getTime() % 1000L == 0L) {
            format = new SimpleDateFormat(shortDateFormat);
        } else {
            format = new SimpleDateFormat(longDateFormat);
        }

        result = format.format(date);

        return result;
    }

    private Date parseDate(String dateStr) {
        Date date = null;

        // The long pattern is tried first and the short one second, so either form written by
        // formatDate is accepted. If both fail, the result is IllegalArgumentException, not
        // ParseException.
        try {
            SimpleDateFormat format = new SimpleDateFormat(longDateFormat);
            date = format.parse(dateStr);
        } catch (ParseException e) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(shortDateFormat);
                date = format.parse(dateStr);
            } catch (ParseException e1) {
                throw new IllegalArgumentException(keyNames[0]);
            }
        }

        return date;
    }

    private CookieOption parseOption(String optionStr) {
        // The four known options are matched by value alone, ignoring case. In that case the
        // shared constant is returned and no new option is built.
        if (CookieOption.KNOWN_FIRST.getValue().equalsIgnoreCase(optionStr)) {
            return CookieOption.KNOWN_FIRST;
        } else if (CookieOption.KNOWN_SECOND.getValue().equalsIgnoreCase(optionStr)) {
            return CookieOption.KNOWN_SECOND;
        } else if (CookieOption.KNOWN_THIRD.getValue().equalsIgnoreCase(optionStr)) {
            return CookieOption.KNOWN_THIRD;
        } else if (CookieOption.KNOWN_FOURTH.getValue().equalsIgnoreCase(optionStr)) {
            return CookieOption.KNOWN_FOURTH;
        }

        // Any other option must contain '='. Text before the first '=' becomes the name and the
        // rest becomes the value.
        int i = optionStr.indexOf(EQUALS);
        com.elrorio.files.Checks.atLeast(i, 0L, keyNames[0]);

        String name = optionStr.substring(0, i);
        String value = optionStr.substring(i + 1);
        return new CookieOption(name, value);
    }

    /**
     * Letters are always written in the order a c d e f l m p r w, whatever order they were parsed
     * in.
     */
    private String formatFlags(CookieFlags flags) {
        StringBuffer buf = new StringBuffer();

        if (flags.isFlagA()) {
            buf.append(flagA);
        }

        if (flags.isFlagC()) {
            buf.append(flagC);
        }

        if (flags.isFlagD()) {
            buf.append(flagD);
        }

        if (flags.isFlagE()) {
            buf.append(flagE);
        }

        if (flags.isFlagF()) {
            buf.append(flagF);
        }

        if (flags.isFlagL()) {
            buf.append(flagL);
        }

        if (flags.isFlagM()) {
            buf.append(flagM);
        }

        if (flags.isFlagP()) {
            buf.append(flagP);
        }

        if (flags.isFlagR()) {
            buf.append(flagR);
        }

        if (flags.isFlagW()) {
            buf.append(flagW);
        }

        return buf.toString();
    }

    private CookieFlags parseFlags(String flagStr) {
        CookieFlags flags = new CookieFlags();
        int len = flagStr.length();
        // Unknown characters are ignored and repeated letters just set the same flag again. For
        // example, "WA" is lower-cased to "wa", sets flags A and W, and formatFlags writes it back
        // as "aw".
        for (int i = 0; i < len; i++) {
            char ch = flagStr.charAt(i);

            if (flagA == ch) {
                flags.setFlagA(true);
            } else if (flagC == ch) {
                flags.setFlagC(true);
            } else if (flagD == ch) {
                flags.setFlagD(true);
            } else if (flagE == ch) {
                flags.setFlagE(true);
            } else if (flagF == ch) {
                flags.setFlagF(true);
            } else if (flagL == ch) {
                flags.setFlagL(true);
            } else if (flagM == ch) {
                flags.setFlagM(true);
            } else if (flagP == ch) {
                flags.setFlagP(true);
            } else if (flagR == ch) {
                flags.setFlagR(true);
            } else if (flagW == ch) {
                flags.setFlagW(true);
            }
        }

        return flags;
    }

    /**
     * One lower-case letter per flag, shared by formatFlags and parseFlags.
     */
    private static final char flagA = 'a';
    private static final char flagC = 'c';
    private static final char flagD = 'd';
    private static final char flagE = 'e';
    private static final char flagF = 'f';
    private static final char flagL = 'l';
    private static final char flagM = 'm';
    private static final char flagP = 'p';
    private static final char flagR = 'r';
    private static final char flagW = 'w';

    private static final char SPACE = ' ';
    private static final char EQUALS = '=';
    private static final String EMPTY = "";

    /**
     * Each is assigned once in the static initializer below. parse and format both depend on these
     * values matching.
     */
    private static final String shortDateFormat;
    private static final String longDateFormat;
    private static final String expiresKey;
    private static final String maxAgeKey;
    private static final String secondDateKey;
    private static final String optionKey;
    private static final String domainKey;
    private static final String flagsKey;
    private static final String pathKey;
    private static final String commentKey;
    private static final String versionKey;
    private static final String[] keyNames;

    static {
        // Every key and pattern is produced by decode when the class loads, before any method can
        // run.
        flagsKey = decode("");
        commentKey = decode("");
        domainKey = decode("");
        maxAgeKey = decode("");
        secondDateKey = decode("");
        pathKey = decode("");
        optionKey = decode("");
        shortDateFormat = decode("");
        versionKey = decode("");
        longDateFormat = decode("");
        expiresKey = decode("");
        // keyNames[0] is the message argument for malformed pairs, options and dates; keyNames[1]
        // is used for a missing space.
        keyNames = new String[] { decode(""), decode("") };
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, and XOR is its own inverse, so running a
            // result through decode again gives back the input.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }
}
