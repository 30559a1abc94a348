/*
 * Models the SFTP SYMLINK request (type 20), pairing a link path with a target path, both non-null
 * and fixed at construction. readFrom and writeTo mirror each other, so a written packet reads
 * back with the same fields: the request id, then the link path, then the target path, each string
 * encoded in the caller's charset. accept routes the packet to a version-3 dispatcher. toString
 * builds its text from three strings that the static initialiser prepares once.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink extends SftpPacket implements Dispatchable
{
    public static final int TYPE = 20;

    private final String linkPath;

    private final String targetPath;

    /**
     * Java evaluates constructor arguments left to right, so the first string read becomes
     * linkPath and the second becomes targetPath. Swapping them here would silently exchange the
     * two paths.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpSymlink
        (
            SshString.readValue(in, charset),
            SshString.readValue(in, charset)
        );
        packet.setId(id);
        return packet;
    }

    public SshFxpSymlink(String linkPath, String targetPath)
    {
        super(TYPE);
        Checks.checkNotNull(linkPath);
        Checks.checkNotNull(targetPath);

        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath()
    {
        return linkPath;
    }

    public String getTargetPath()
    {
        return targetPath;
    }

    @Override
	public void writeTo(OutputStream out, String charset) throws IOException
    {
		// The superclass output comes first, then the link path and then the target path, in the
		// same order that readFrom expects.
		super.writeTo(out, charset);

		SshString.writeValue(linkPath, charset, out);
		SshString.writeValue(targetPath, charset, out);
	}

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException
    {
        // Casting requires a PacketDispatcher3, and other dispatcher types fail with
        // ClassCastException before any handler runs.
        Checks.checkNotNull(dispatcher);
        return ((PacketDispatcher3) dispatcher).onSshFxpSymlink(this);
    }

    @Override
    public String toString()
    {
        int i = SshFxpStatus3.stringCount;
        StringBuffer sb = new StringBuffer();
        // The label entries are used out of index order: entry 2 precedes linkPath and entry 1
        // precedes targetPath.
        sb.append(SshFxpSymlink.strings[0x0]);

        sb.append(SshFxpSymlink.strings[0x2]).append(linkPath);
        sb.append(SshFxpSymlink.strings[0x1]).append(targetPath);
        String s = sb.toString();
        if (Checks.flag)
            SshFxpStatus3.stringCount = i + 1;

        return s;
    }

    private static final String[] strings;

    /**
     * Fills the three entries in index order with the same routine. Each character is XORed with a
     * key chosen by its position mod 5, cycling through 64, 52, 8, 12 and 93, so position 6 gets
     * 52. The interned results go into a local array that is assigned to the final field only at
     * the end.
     */
    static
    {
        // XOR-decode the obfuscated string constants
        String[] decoded = new String[3];

        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 12;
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
                    key = 64;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0x1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0x2] = new String(chars).intern();

        strings = decoded;
    }
}
