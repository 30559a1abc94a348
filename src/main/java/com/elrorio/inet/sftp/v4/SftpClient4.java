/*
 * Extends the version-3 SFTP client to speak protocol version 4, reusing its request and reply
 * handling while swapping in version-4 packet and attribute classes. The public constructor
 * registers reply packet types first and then initialises the protocol. The stat, lstat and fstat
 * requests all ask for the attribute set built by getStatFlags. The methods that take generic
 * attributes cast them to SftpFileAttributes4, and the getFile overloads return SftpFile4 objects
 * bound to this client.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.files.Checks;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.session.base.ChannelStreams;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs4;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir4;
import com.elrorio.inet.sftp.v4.packets.SshFxpName4;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen4;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat4;

import java.io.IOException;

public class SftpClient4 extends SftpClient3
{
    public static final int VERSION = 4;

    public static int fileCount;

    /**
     * Unlike the public constructor, this one neither registers packet types nor calls
     * initProtocol, so those steps happen only if the caller performs them.
     */
    protected SftpClient4(int version, ChannelStreams channel, SftpConfiguration sftpConfiguration) throws IOException
    {
        super(version, channel, sftpConfiguration);
    }

    public SftpClient4(ChannelStreams channel, SftpConfiguration sftpConfiguration) throws IOException
    {
        super(VERSION, channel, sftpConfiguration);
        // Packet types are registered before initProtocol runs, so the reader already knows the
        // version-4 reply classes when protocol initialisation begins.
        setupReader();
        initProtocol();
    }

    @Override
    protected void setupReader()
    {
        // After the version-3 set-up, codes 105 and 104 (ATTRS and NAME in the SFTP standard) are
        // bound to the version-4 parsers, while status code 101 stays on the version-3 class.
        super.setupReader();
        registerPacket(105, SshFxpAttrs4.class);
        registerPacket(104, SshFxpName4.class);
        registerPacket(101, SshFxpStatus3.class);
    }

    @Override
    public RemoteFile getFile(String abspath)
    {
        Checks.checkNotNull(abspath);
        return new SftpFile4(abspath, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile dir, String fileName)
    {
        int i = fileCount;
        Checks.checkNotNull(dir);
        Checks.checkNotNull(fileName);
        // Only a directory of type SftpFile4 is accepted. Any other RemoteFile fails this check
        // with the message held in the first label entry.
        Checks.checkArgument(dir instanceof SftpFile4, strings[0x0]);
        RemoteFile file = new SftpFile4((SftpFile4) dir, fileName, this);
        if (Checks.flag)
            fileCount = i + 1;
        return file;
    }

    @Override
    public RemoteFile getFile(RemoteFile dir, String fileName, SftpFileAttributes attributes)
    {
        int i = fileCount;
        Checks.checkNotNull(dir);
        Checks.checkNotNull(fileName);
        Checks.checkArgument(dir instanceof SftpFile4, strings[0x0]);
        // instanceof is false for null, so this check rejects a missing attributes object as well
        // as one of the wrong class.
        Checks.checkArgument(attributes instanceof SftpFileAttributes4, strings[0x1]);
        RemoteFile file = new SftpFile4((SftpFile4) dir, fileName, (SftpFileAttributes4) attributes, this);
        if (i != 0)
            Checks.flag = !Checks.flag;
        return file;
    }

    @Override
    public void mkdir(String path, SftpFileAttributes sftpFileAttributes) throws SftpException
    {
        // The cast throws ClassCastException for attributes of another class, while a null value
        // passes the cast and reaches the packet constructor unchanged.
        sendStatusRequest(new SshFxpMkdir4(
            path,
            (SftpFileAttributes4) sftpFileAttributes));
    }

    @Override
    public SftpFileAttributes stat(String path) throws SftpException
    {
        return getStat(new SshFxpStat4
        (path,
            getStatFlags()));
    }

    /**
     * Builds a new flag set on each call that requests create time, owner and group, permissions
     * and size. Because stat, lstat and fstat all call it, an override changes what all three
     * request.
     */
    protected AttributePresenceFlags4 getStatFlags()
    {
        AttributePresenceFlags4 flags = new AttributePresenceFlags4();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();
        return flags;
    }

    @Override
    public SftpFileAttributes lstat(String path) throws SftpException
    {
        return getStat(new SshFxpLstat4
        (path,
            getStatFlags()));
    }

    @Override
    public SftpFileAttributes fstat(byte handle[]) throws SftpException
    {
        return getStat(new SshFxpFstat4(
            handle,
            getStatFlags()));
    }

    @Override
    public void setStat(String path, SftpFileAttributes sftpFileAttributes) throws SftpException
    {
        sendStatusRequest(new SshFxpSetstat4(
            path,
            (SftpFileAttributes4) sftpFileAttributes));
    }

    @Override
    public void setFstat(byte handle[], SftpFileAttributes sftpFileAttributes) throws SftpException
    {
        sendStatusRequest(new SshFxpFsetstat4(
            handle,
            (SftpFileAttributes4) sftpFileAttributes));
    }

    @Override
    public byte[] open(String path, OpenMode mode, OpenOptions settings,
                       SftpFileAttributes sftpFileAttributes) throws SftpException
    {
        // Wraps the arguments in a version-4 open request and passes it to the open overload that
        // takes a prepared packet. The same attribute cast rule as in mkdir applies.
        return open(new SshFxpOpen4
        (path, mode, settings, (SftpFileAttributes4) sftpFileAttributes));
    }


    private static final String[] strings;

    /**
     * Builds two label entries with the same per-character XOR, with keys cycling through 124, 13,
     * 83, 19 and 93 by position mod 5. Entry 0 is the message for a wrong directory type and entry
     * 1 is the message for wrong attributes.
     */
    static
    {
        // XOR-decode the obfuscated string constants
        String[] decoded = new String[2];

        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0x0] = new String(chars).intern();


        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0x1] = new String(chars).intern();

        strings = decoded;
    }
}
