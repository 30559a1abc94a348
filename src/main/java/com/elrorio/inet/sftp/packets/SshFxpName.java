/*
 * Models the SSH_FXP_NAME reply: a list of entries, each a filename, an optional long name and an
 * attribute block. The entries are kept in three parallel arrays that share one index. readFrom
 * reads the id, the count and then each entry's three fields in order. writeTo writes the count as
 * names.length and, per entry, writes a long name only when longNames is non-null, so the wire
 * layout depends on what the constructor received.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_NAME reply carries names with their attributes.
 * byte      SSH_FXP_NAME
 * uint32    id
 * uint32    count
 * repeats count times:
 *     string    filename
 *     string    longname
 *     ATTRS     attrs
 */
public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // count comes straight from the stream and sizes all three arrays; a negative value makes
        // the allocations throw NegativeArraySizeException before any entry is read.
        int count = SshUint32.readIntFrom(in);
        String[] names = new String[count];
        String[] longNames = new String[count];
        SftpFileAttributes[] attrs = new SftpFileAttributes[count];
        for (int i = 0; i < count; i++) {
            // A long name is always read for each entry, so this reader matches only the layout
            // written when longNames is non-null.
            names[i] = SshString.readValue(in, charset);
            longNames[i] = SshString.readValue(in, charset);
            attrs[i] = SftpFileAttributes.readFrom(in, charset);
        }
        SftpPacket packet = new SshFxpName(names, longNames, attrs);
        packet.setId(id);
        return packet;
    }

    protected final String[] names;
    protected final String[] longNames;
    protected final SftpFileAttributes[] attrs;

    /** longNames is null in the versions that have no long names. */
    public SshFxpName(String[] names, String[] longNames, SftpFileAttributes[] attrs) {
        super(TYPE);
        Checks.notNull(names);
        Checks.notNull(attrs);
        this.names = names;
        this.longNames = longNames;
        this.attrs = attrs;
    }

    /**
     * The count comes from names alone; attrs and longNames are assumed to match it.
     */
    public int getCount() {
        return names.length;
    }

    public String getName(int i) {
        return names[i];
    }

    public SftpFileAttributes getAttrs(int i) {
        return attrs[i];
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshUint32.writeIntTo(names.length, out);
        // Example: two entries with null longNames write the count 2, then name0 and attrs0, then
        // name1 and attrs1, with no long-name strings in between.
        for (int i = 0; i < names.length; i++) {
            SshString.writeValue(names[i], charset, out);
            if (longNames != null) {
                SshString.writeValue(longNames[i], charset, out);
            }
            attrs[i].writeTo(out, charset);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("SSH_FXP_NAME id=").append(getId());
        for (int i = 0; i < names.length; i++) {
            sb.append(' ').append(names[i]).append(" (").append(attrs[i]).append(')');
        }
        return sb.toString();
    }
}
