/*
 * Encodes and decodes the version 3 attribute block, in which the flags word decides which
 * optional fields are present. readFrom and writeTo walk the fields in the same fixed order and
 * touch a field only when its flag bit is set, so a value stored without its flag is neither sent
 * nor read. Each setter sets its flag along with the value, fields absent from the wire read as 0,
 * and isDirectory needs the PERMISSIONS flag.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ATTRS of SFTP version 3:
 * uint32 flags, [uint64 size], [uint32 uid, gid], [uint32 permissions],
 * [uint32 atime, mtime], [uint32 count, {string type, string data} x count]
 */
public class SftpFileAttributes {
    public static final int SIZE = 0x1;
    public static final int UIDGID = 0x2;
    public static final int PERMISSIONS = 0x4;
    public static final int ACMODTIME = 0x8;
    /**
     * This is the top bit, so as an int the constant is negative; tests therefore use a nonzero
     * AND rather than a comparison.
     */
    public static final int EXTENDED = 0x80000000;
    /** The file-type bits of the permissions, and the bits of a directory. */
    public static final int S_IFMT = 0170000;
    public static final int S_IFDIR = 0040000;

    public static boolean controlFlag;

    /**
     * Which optional fields are present: readFrom copies it from the wire, and the setters OR in
     * their bits.
     */
    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    /**
     * The times go through the long variant of the uint32 reader and writer, unlike uid and gid,
     * which stay ints.
     */
    protected long accessTime;
    protected long modifyTime;
    /**
     * LinkedHashMap keeps extended pairs in the order they were read or added; a repeated type
     * keeps its first position but takes the last data.
     */
    protected final Map extended = new LinkedHashMap();

    public SftpFileAttributes() {
    }

    public static SftpFileAttributes readFrom(InputStream in, String enc) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // Example: flags 0x5 means SIZE and PERMISSIONS, so a uint64 size and then a uint32
        // permissions follow, with no uid, gid or times in between.
        int flags = SshUint32.readIntFrom(in);
        attrs.flags = flags;
        if ((flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((flags & ACMODTIME) != 0) {
            attrs.accessTime = SshUint32.readLongFrom(in);
            attrs.modifyTime = SshUint32.readLongFrom(in);
        }
        // Read last because the extended pairs end the block; the method is protected, so a
        // subclass can change how this tail is read.
        attrs.readExtended(in, enc);
        return attrs;
    }

    public void writeTo(OutputStream out, String enc) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACMODTIME) != 0) {
            SshUint32.writeLongTo(accessTime, out);
            SshUint32.writeLongTo(modifyTime, out);
        }
        writeExtended(out, enc);
    }

    protected void readExtended(InputStream in, String enc) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // Counts down from the uint32 count read as a long; a count of zero reads no pairs,
            // and each pair is two strings in the given charset.
            for (long n = SshUint32.readLongFrom(in); n > 0; n--) {
                extended.put(SshString.readValue(in, enc), SshString.readValue(in, enc));
            }
        }
    }

    protected void writeExtended(OutputStream out, String enc) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // The count comes from the map itself, so it always matches the pairs written; with
            // EXTENDED set and an empty map, a zero count is written.
            SshUint32.writeIntTo(extended.size(), out);
            for (Iterator i = extended.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                SshString.writeValue((String) e.getKey(), enc, out);
                SshString.writeValue((String) e.getValue(), enc, out);
            }
        }
    }

    public int getFlags() {
        return flags;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
        // Setting the value also sets its flag, so writeTo includes the field.
        flags |= SIZE;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
        flags |= PERMISSIONS;
    }

    /** Seconds since 1970. */
    public long getModifyTime() {
        return modifyTime;
    }

    public void setTimes(long accessTime, long modifyTime) {
        this.accessTime = accessTime;
        this.modifyTime = modifyTime;
        flags |= ACMODTIME;
    }

    public boolean isDirectory() {
        // Without the PERMISSIONS flag the answer is false even for a directory. Example: 040755
        // masked with 0170000 gives 040000, a directory, while 0100644 gives 0100000, which is
        // not.
        return (flags & PERMISSIONS) != 0 && (permissions & S_IFMT) == S_IFDIR;
    }

    @Override
    public String toString() {
        // Debug text: flags in hex, permissions in octal.
        return "flags=" + Integer.toHexString(flags) + " size=" + size + " uid=" + uid + " gid=" + gid
                + " permissions=" + Integer.toOctalString(permissions) + " atime=" + accessTime
                + " mtime=" + modifyTime + " extended=" + extended;
    }
}
