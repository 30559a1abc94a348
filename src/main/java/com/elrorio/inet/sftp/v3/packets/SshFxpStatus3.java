/*
 * Models the version-3 status reply, which adds a message and a language tag to the status code
 * kept by SshFxpStatus. readFrom reads the id, the status code, the message and the language tag
 * in wire order, then sets the id. writeTo appends the two strings after the superclass output,
 * using the same charset as reading. toString joins the superclass text with two labels from the
 * static strings table, which the static initializer fills once when the class loads.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus3 extends SshFxpStatus
{
    public static int stringCount;

    protected final String message;
    
    protected final String languageTag;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        // Arguments are evaluated left to right, so status, message and language tag are consumed
        // in wire order.
        SftpPacket packet = new SshFxpStatus3
        (
            SshUint32.readIntFrom(in),
            SshString.readValue(in, charset),
            SshString.readValue(in, charset)
        );

        packet.setId(id);
        return packet;
    }
    
    public SshFxpStatus3(int status, String message, String languageTag)
    {
        super(status);
        // Both strings must be non-null, because writeTo and toString use them without further
        // checks.
        Checks.checkNotNull(message);
        Checks.checkNotNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String getLanguageTag()
    {
        return languageTag;
    }
    
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException
    {
        // The superclass output comes first, so message and language tag always follow the status
        // fields it writes.
        super.writeTo(out, charset);
        SshString.writeValue(message, charset, out);

        SshString.writeValue(languageTag, charset, out);
    }

    @Override
	public String toString()
    {
        int i = stringCount;
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());

        // strings[0] precedes the message and strings[1] precedes the language tag in the result.
        sb.append(SshFxpStatus3.strings[0x0]).append(message);


        sb.append(SshFxpStatus3.strings[0x1]).append(languageTag).append("");
        String s = sb.toString();
        if (i != 0)
            Checks.flag = !Checks.flag;
        return s;
    }

    private static final String[] strings;

    /**
     * Each of the two entries is built by XOR-ing every character with one of five keys chosen by
     * its position modulo 5, then interned. strings is assigned only after both entries are built.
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
                    key = 25;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 72;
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
                    key = 25;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0x1] = new String(chars).intern();

        strings = decoded;
    }
}
