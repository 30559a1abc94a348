/*
 * Models message number 2, whose body is an opaque byte payload. Each readFrom builds an instance
 * from the payload alone. Each writeTo emits the base-class header and then the payload as an SSH
 * string. The accept method passes the instance to the dispatcher's onSshMsgIgnore handler.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore
  extends Message
  implements TransportDispatchable
{
  public static final int TYPE = 2;
  private final byte[] data;
  private static final String label;
  
  // Decodes the obfuscated text returned by toString
  static
  {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 16;
        break;
      case 1:
        key = 89;
        break;
      case 2:
        key = 104;
        break;
      case 3:
        key = 53;
        break;
      default:
        key = 7;
        break;
      }
      // The key depends on the index modulo 5, so indexes 0, 5 and 10 all use key 16.
      chars[i] = (char) (chars[i] ^ key);
    }
    label = new String(chars).intern();
  }
  
  public static SshMsgIgnore readFrom(InputStream stream)
  {
    try
    {
      byte[] bytes = SshString.readValue(stream);
      return new SshMsgIgnore(bytes);
    }
    catch (Exception e) {}
    return new SshMsgIgnore(new byte[0]);
  }
  
  public static Message readFrom(SshReader sshReader)
    throws IOException
  {
    Checks.notNull(sshReader);
    // I/O errors from readStringAsByteArray reach the caller as IOException.
    byte[] bytes = sshReader.readStringAsByteArray();
    return new SshMsgIgnore(bytes);
  }
  
  public SshMsgIgnore(byte[] data)
  {
    // The literal 2 equals TYPE, so changing one means changing the other.
    super(2);
    Checks.notNull(data);
    this.data = data;
  }
  
  public byte[] getData()
  {
    return data;
  }
  
  @Override
  public void writeTo(OutputStream output)
    throws IOException
  {
    super.writeTo(output);
    // The payload goes out as an SSH string, matching SshString.readValue in
    // readFrom(InputStream).
    SshString.writeValue(data, output);
  }
  
  @Override
  public void writeTo(SshWriter sshWriter)
    throws IOException
  {
    super.writeTo(sshWriter);
    sshWriter.writeString(data);
  }
  
  public boolean accept(TransportMessageDispatcher dispatcher)
  {
    return dispatcher.onSshMsgIgnore(this);
  }
  
  @Override
  public String toString()
  {
    return label;
  }
}
