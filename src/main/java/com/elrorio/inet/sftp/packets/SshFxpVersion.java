/*
 * Models the version reply, which holds a protocol version number and a map of named extensions
 * with raw byte values. readFrom parses the version and then reads name/value pairs until the
 * stream reports nothing available; writeTo emits the type byte, version and each pair itself. The
 * constructor copies the given map and getExtensions returns a read-only view, so neither the
 * caller's later edits nor users of the getter can add or remove entries.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SSH_FXP_VERSION
 * uint32  version
 * <extensions>
 */
public class SshFxpVersion extends SftpPacket {

    public static final int TYPE = 2;
    private static final String[] labels;

    /**
     * There is no request id here: the version follows straight after the type byte, which the
     * caller must already have consumed.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        int version = SshUint32.readIntFrom(in);
        Map extensions = new HashMap();
        // The loop relies on available() to find the end of the packet, so the stream should hold
        // only this packet's bytes; a repeated name keeps the last value read.
        while (in.available() > 0) {
            String name = SshString.readValue(in, charset);
            // Names are decoded with the charset while values stay raw byte arrays, which writeTo
            // and toString later cast back.
            extensions.put(name, SshString.readValue(in));
        }
        return new SshFxpVersion(version, extensions);
    }

    private final int version;
    private final Map extensions = new HashMap();

    /**
     * putAll copies the entries into this packet's own map; keys must be Strings and values byte
     * arrays for writeTo and toString to cast them.
     */
    public SshFxpVersion(int version, Map extensions) {
        super(TYPE);
        Checks.notNull(extensions);
        this.version = version;
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        return Collections.unmodifiableMap(extensions);
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        Checks.notNull(out);
        // Writes the type byte directly rather than calling the superclass writer, matching the
        // layout, which has no request id.
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
        Iterator entries = extensions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            SshString.writeValue((String) entry.getKey(), charset, out);
            SshString.writeValue((byte[]) entry.getValue(), out);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator entries;
        sb.append(labels[3]);
        (sb.append(labels[0])).append(version);
        entries = extensions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry e = (Map.Entry) entries.next();
            (sb.append(labels[2])).append(e.getKey());
            sb.append(labels[1]);
            byte[] value = (byte[]) e.getValue();
            // Prints each value byte as a signed decimal separated by spaces, so bytes 1 and 0xFF
            // appear as "1 -1".
            for (int i = 0; i < value.length; i++) {
                sb.append(value[i]);
                if (i < value.length - 1) sb.append(' ');
            }
        }
        return sb.toString();
    }

    // decodes the XOR-obfuscated labels
    static {
        String[] decoded = new String[4];
        char[] chars1 = "".toCharArray();
        // All four labels share this key cycle by index modulo 5; index 9 gives 9 % 5 = 4, key 29.
        for (int i = 0, length = chars1.length; length > i; i++)
            chars1[i] = (char) (chars1[i] ^
                    (i % 5 == 0 ? 66 : i % 5 == 1 ? 97 : i % 5 == 2 ? 8 : i % 5 == 3 ? 40 : 29));
        decoded[0] = (new String(chars1)).intern();
        char[] chars2 = "".toCharArray();
        for (int i = 0, length = chars2.length; length > i; i++)
            chars2[i] = (char) (chars2[i] ^
                    (i % 5 == 0 ? 66 : i % 5 == 1 ? 97 : i % 5 == 2 ? 8 : i % 5 == 3 ? 40 : 29));
        decoded[1] = (new String(chars2)).intern();
        char[] chars3 = "".toCharArray();
        for (int i = 0, length = chars3.length; length > i; i++)
            chars3[i] = (char) (chars3[i] ^
                    (i % 5 == 0 ? 66 : i % 5 == 1 ? 97 : i % 5 == 2 ? 8 : i % 5 == 3 ? 40 : 29));
        decoded[2] = (new String(chars3)).intern();
        char[] chars4 = "".toCharArray();
        for (int i = 0, length = chars4.length; length > i; i++)
            chars4[i] = (char) (chars4[i] ^
                    (i % 5 == 0 ? 66 : i % 5 == 1 ? 97 : i % 5 == 2 ? 8 : i % 5 == 3 ? 40 : 29));
        decoded[3] = (new String(chars4)).intern();
        labels = decoded;
    }
}
