/*
 * Reads and writes the version-4 attribute block, where a leading flag word decides which optional
 * fields follow. readFrom decodes the flags, then the type byte, which is always present, then
 * each flagged field in a fixed order, ending with the extended pairs read by readExtended.
 * writeTo emits the same fields in the same order from the current flags. The three times share
 * the nanos array, which is read or written only when SUBSECOND is set.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ATTRS of SFTP version 4:
 * uint32 flags, byte type, [uint64 size], [string owner, string group], [uint32 permissions],
 * [int64 atime [uint32 ns]], [int64 createtime [uint32 ns]], [int64 mtime [uint32 ns]],
 * [string acl], [uint32 count, {string type, string data} x count]
 */
public class SftpFileAttributes4 extends SftpFileAttributes {
    /**
     * Bits of the flag word used here; SIZE and PERMISSIONS come from the superclass.
     */
    public static final int ACCESSTIME = 0x8;
    public static final int CREATETIME = 0x10;
    public static final int MODIFYTIME = 0x20;
    public static final int ACL = 0x40;
    public static final int OWNERGROUP = 0x80;
    public static final int SUBSECOND = 0x100;

    /**
     * Stays UNKNOWN until readFrom or setType sets it, and is written whatever the flags say.
     */
    private FileType fileType = FileType.UNKNOWN;
    private String owner;
    private String group;
    private String acl;
    private long createTime;
    /**
     * Sub-second parts of the access, create and modify times, at indexes 0, 1 and 2.
     */
    private final long[] nanos = new long[3];

    public SftpFileAttributes4() {
    }

    public static SftpFileAttributes readFrom(InputStream in, String enc) throws IOException {
        SftpFileAttributes4 attrs = new SftpFileAttributes4();
        int flags = SshUint32.readIntFrom(in);
        // flags must be stored before any readTime call, because readTime tests SUBSECOND on this
        // field.
        attrs.flags = flags;
        attrs.fileType = FileType.fromCode(SshByte.readIntFrom(in));
        if ((flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & OWNERGROUP) != 0) {
            attrs.owner = SshString.readValue(in, enc);
            attrs.group = SshString.readValue(in, enc);
        }
        if ((flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((flags & ACCESSTIME) != 0) {
            // Example: flags 0x108 (ACCESSTIME | SUBSECOND) read an int64 number of seconds and
            // then a uint32 of nanoseconds into nanos[0].
            attrs.accessTime = attrs.readTime(in, 0);
        }
        if ((flags & CREATETIME) != 0) {
            attrs.createTime = attrs.readTime(in, 1);
        }
        if ((flags & MODIFYTIME) != 0) {
            attrs.modifyTime = attrs.readTime(in, 2);
        }
        if ((flags & ACL) != 0) {
            attrs.acl = SshString.readValue(in, enc);
        }
        // The extended pairs come last and are read whatever the flags hold.
        attrs.readExtended(in, enc);
        return attrs;
    }

    /**
     * Returns only the seconds; the nanoseconds go into nanos[which] as a side effect.
     */
    private long readTime(InputStream in, int which) throws IOException {
        long seconds = SshUint64.readLongFrom(in);
        if ((flags & SUBSECOND) != 0) {
            nanos[which] = SshUint32.readLongFrom(in);
        }
        return seconds;
    }

    private void writeTime(long seconds, int which, OutputStream out) throws IOException {
        SshUint64.writeLongTo(seconds, out);
        if ((flags & SUBSECOND) != 0) {
            SshUint32.writeLongTo(nanos[which], out);
        }
    }

    @Override
    public void writeTo(OutputStream out, String enc) throws IOException {
        // Fields follow the same order readFrom reads them in; changing the order in only one of
        // the two methods breaks a read of what was written.
        SshUint32.writeIntTo(flags, out);
        SshByte.writeIntTo(fileType.getCode(), out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & OWNERGROUP) != 0) {
            SshString.writeValue(owner, enc, out);
            SshString.writeValue(group, enc, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACCESSTIME) != 0) {
            writeTime(accessTime, 0, out);
        }
        if ((flags & CREATETIME) != 0) {
            writeTime(createTime, 1, out);
        }
        if ((flags & MODIFYTIME) != 0) {
            writeTime(modifyTime, 2, out);
        }
        if ((flags & ACL) != 0) {
            SshString.writeValue(acl, enc, out);
        }
        writeExtended(out, enc);
    }

    public FileType getType() {
        return fileType;
    }

    public void setType(FileType fileType) {
        this.fileType = fileType;
    }

    /**
     * Stays null unless OWNERGROUP was set in the flags read.
     */
    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Sets both time bits but leaves SUBSECOND and nanos untouched, so with SUBSECOND set the old
     * nanoseconds are written alongside the new seconds.
     */
    @Override
    public void setTimes(long accessTime, long modifyTime) {
        this.accessTime = accessTime;
        this.modifyTime = modifyTime;
        flags |= ACCESSTIME | MODIFYTIME;
    }

    /**
     * Decided by the type byte alone, not by the permission bits.
     */
    @Override
    public boolean isDirectory() {
        return fileType == FileType.DIRECTORY;
    }

    @Override
    public String toString() {
        return super.toString() + " type=" + fileType + " owner=" + owner + " group=" + group
                + " createtime=" + createTime + " acl=" + acl;
    }
}
