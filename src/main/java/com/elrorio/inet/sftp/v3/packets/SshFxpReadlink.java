/*
 * Represents the SFTP READLINK request (type 19), which carries one path whose link target the
 * peer is asked to resolve. readFrom rebuilds it from an input stream, writeTo serialises it after
 * the common header that the superclass writes, and accept hands it to a version-3 dispatcher. The
 * path is set at construction, is never null, and cannot change afterwards.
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

public class SshFxpReadlink extends SftpPacket implements Dispatchable
{
        public static final int TYPE = 19;
    
        private final String path;

        /**
         * Fields are read in wire order: the 32-bit request id comes first, then the path as an
         * SSH string decoded with charset. The id is set after construction because the
         * constructor takes only the path.
         */
        public static SftpPacket readFrom(InputStream in, String charset) throws IOException
        {
            long id = SshUint32.readLongFrom(in);
            SftpPacket packet = new SshFxpReadlink(SshString.readValue(in, charset));
            packet.setId(id);
            return packet;
        }

        public SshFxpReadlink(String path)
        {
            super(TYPE);
            Checks.checkNotNull(path);

            this.path = path;
        }

        public String getPath()
        {
            return path;
        }
        
        @Override
        public void writeTo(OutputStream out, String charset) throws IOException
        {
            // The superclass output goes first and the path follows it, so the bytes after the id
            // line up with what readFrom reads.
            super.writeTo(out, charset);
            SshString.writeValue(path, charset, out);
        }

        /**
         * The dispatcher must be a PacketDispatcher3, and any other implementation makes the cast
         * throw ClassCastException.
         */
        public SftpPacket accept(PacketDispatcher dispatcher) throws IOException
        {
            Checks.checkNotNull(dispatcher);

            return ((PacketDispatcher3) dispatcher).onSshFxpReadlink(this);
        }
        
        static
        {
            // XOR-decode the obfuscated string constant
            char[] chars = "".toCharArray();
            // Each character is XORed with one of five keys picked by its index mod 5, so index 7
            // uses the key for case 2, which is 12.
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 71;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings = new String(chars).intern();
        }

        @Override
        public String toString()
        {
            
            StringBuffer sb = new StringBuffer();
            sb.append(SshFxpReadlink.strings);
            sb.append(path);
            return sb.toString();
        }

        private static final String strings;

}
