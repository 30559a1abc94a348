/*
 * Holds one listing entry, either as a raw line kept with its parser or as fields filled by the
 * full constructor or by the setters; toString gives back the raw line when there is one. The date
 * is stored as listed, and getMonth and getDay split it into words only when they are asked.
 */
package com.elrorio.inet.cookie;

/**
 * One entry of a remote directory listing.
 */
public class FileEntry {
    private String name;
    private String rawLine;
    private ListingParser parser;
    /**
     * Stays -1 until a size is set, so -1 marks an unknown size.
     */
    private long size = -1;
    private String owner;
    private String group;
    private String permissions;
    private String date;
    private String time;
    private boolean directory;
    private boolean link;
    private String linkTarget;

    public FileEntry(String name, String rawLine, ListingParser parser) {
        this.name = name;
        this.rawLine = rawLine;
        this.parser = parser;
    }

    public FileEntry(String name, long size, String owner, String group, String permissions, String date, String time,
            boolean directory, boolean link, String linkTarget, int kind, String rawLine) {
        // Leaves parser null: an entry built from fields keeps no parser.
        this(name, rawLine, null);
        this.size = size;
        this.owner = owner;
        this.group = group;
        this.permissions = permissions;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String name) {
        setName(name);
    }



    public long getSize() {
        return size;
    }

    public void setSize(String size) {
        // Parses decimal text; a value that is not a number throws NumberFormatException and
        // leaves the old size in place.
        this.size = Long.parseLong(size);
    }


    public void setOwner(String owner) {
        this.owner = owner;
    }


    public void setGroup(String group) {
        this.group = group;
    }


    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getDate() {
        return date;
    }

    /** The date as the listing gives it, such as "Jun 13". */
    public void setDate(String date) {
        this.date = date;
    }

    /** The first word of the date. */
    public String getMonth() {
        // Example: " Jun  13" gives "Jun", since the text is trimmed and split on runs of
        // whitespace; a null date gives null.
        return date == null ? null : date.trim().split("\\s+")[0];
    }

    /** The second word of the date, or "" when it has one only. */
    public String getDay() {
        // Example: "Jun 13" gives "13" and "Jun" gives ""; a null date also gives "" and not null.
        String[] words = date == null ? new String[0] : date.trim().split("\\s+");
        return words.length > 1 ? words[1] : "";
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }



    @Override
    public String toString() {
        // Falls back to the name when no raw line was kept.
        return rawLine != null ? rawLine : name;
    }
}
