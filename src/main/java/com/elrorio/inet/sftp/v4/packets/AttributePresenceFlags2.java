package com.elrorio.inet.sftp.v4.packets;

/**
 * The attribute bits that an SFTP version 4 STAT asks the server for.
 */
public class AttributePresenceFlags2 {
    private int value;

    public AttributePresenceFlags2() {
    }

    public AttributePresenceFlags2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setSizePresent() {
        value |= SftpFileAttributes2.SIZE;
    }

    public void setPermissionsPresent() {
        value |= SftpFileAttributes2.PERMISSIONS;
    }

    public void setCreateTimePresent() {
        value |= SftpFileAttributes2.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        value |= SftpFileAttributes2.OWNERGROUP;
    }
}
