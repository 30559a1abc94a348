/*
 * Accumulates a bit mask from the SftpFileAttributes4 flag constants; each setter ORs in one bit,
 * so calls can be repeated and made in any order. Example: setCreateTimePresent followed by
 * setOwnerGroupPresent yields 0x10 | 0x80 = 0x90.
 */
package com.elrorio.inet.sftp.v4.packets;

/**
 * The attribute bits that an SFTP version 4 STAT asks the server for.
 */
public class AttributePresenceFlags4 {
    private int value;

    /**
     * Starts with no bits set, so getValue returns 0 until a setter runs.
     */
    public AttributePresenceFlags4() {
    }

    public AttributePresenceFlags4(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setSizePresent() {
        value |= SftpFileAttributes4.SIZE;
    }

    public void setPermissionsPresent() {
        value |= SftpFileAttributes4.PERMISSIONS;
    }

    public void setCreateTimePresent() {
        value |= SftpFileAttributes4.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        value |= SftpFileAttributes4.OWNERGROUP;
    }
}
