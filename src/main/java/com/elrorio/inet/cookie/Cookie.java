/*
 * A plain holder for one listing entry: the name is fixed at construction, each known fact has a
 * field that stays null until it is set, and any other fact goes into an ordered map. Nothing here
 * parses or checks values; the fields are only set and read, so reading and writing fact lines is
 * left to other code.
 */
package com.elrorio.inet.cookie;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One MLST/MLSD entry (RFC 3659): the name and its facts. CookieCodec writes and reads the fact line.
 */
public class Cookie {
    private final String name;
    /**
     * Boxed, so null can mean that no value was set.
     */
    private Long maxAge;
    private Date expires;
    private Date secondDate;
    private CookieOption option;
    private String domain;
    private CookieFlags flags;
    private String path;
    private String comment;
    private String version;
    /**
     * LinkedHashMap keeps the facts in the order in which each name was first set; setting a name
     * again replaces its value but keeps its place.
     */
    private final Map properties = new LinkedHashMap();

    public Cookie(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(Long maxAge) {
        this.maxAge = maxAge;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public Date getSecondDate() {
        return secondDate;
    }

    public void setSecondDate(Date secondDate) {
        this.secondDate = secondDate;
    }

    public CookieOption getOption() {
        return option;
    }

    public void setOption(CookieOption option) {
        this.option = option;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public CookieFlags getFlags() {
        return flags;
    }

    public void setFlags(CookieFlags flags) {
        this.flags = flags;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The facts with no field of their own; never null. */
    public Map getProperties() {
        // The live map is returned, not a copy, so whatever a caller changes in it shows in this
        // entry.
        return properties;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
