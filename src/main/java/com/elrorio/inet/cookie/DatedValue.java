package com.elrorio.inet.cookie;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Internal class used to maintain a date with an associated format <i>String</i>
 * that represents a date/time/year value.
 *
 * @see UnixListingParser
 */
class DatedValue {

    /**
     * The date.
     */
    private Date date;


    /**
     * The format.
     */
    private String format;

    /**
     * The parser that created this value.
     */
    final UnixListingParser owner;
    
    /**
     * Create a new instance.
     */
    public DatedValue(
        final UnixListingParser owner,
        Date aDate,
        String aFormat) {
        this.owner = owner;
        this.date = aDate;
        this.format = aFormat;
    } // ()


    /**
     * Access method for the date property.
     *
     * @return   the current value of the date property
     */
    public Date getDate () {
        return date;
    } // getDate()


    /**
     * Sets the value of the date property.
     *
     * @param aDate
     *            the new value of the date property
     */
    public void setDate (Date aDate) {
        date = aDate;
    } // setDate()


    /**
     * Access method for the format property.
     *
     * @return   the current value of the format property
     */
    public String getFormat () {
        return format;
    } // getFormat()


    /**
     * Sets the value of the format property.
     *
     * @param aFormat
     *            the new value of the format property
     */
    public void setFormat (String aFormat) {
        format = aFormat;
    } // setFormat()


    /**
     * Formats the date with the internal format string.
     *
     * @return                          The formatted date
    
     */
    public String formatStored()  {
        return new SimpleDateFormat(getFormat(), Locale.ENGLISH).format(
            getDate());
    } // formatStored()


    /**
     * Formats the date with the provided format string.
     *
     * @param aPattern                  The date format pattern
    
     * @return                          The formatted date
    
     */
    public String formatWith (String aPattern)  {
        return new SimpleDateFormat(aPattern, Locale.ENGLISH).format(
            getDate());
    } // formatWith()
} // class DatedValue
