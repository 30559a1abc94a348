/*
 * Holds the service name carried by message number 6 and converts it between text and its wire
 * form. The InputStream paths decode and encode the name's bytes with the charset named in
 * strings[1]. The SshReader and SshWriter paths leave text conversion to those classes. toString
 * joins the prefix in strings[0] with the name.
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

public class SshMsgServiceAccept
  extends Message
{
  public static final int TYPE = 6;
  private final String serviceName;
  /**
   * The static block fills both entries before any method can use them, and the indexes are fixed,
   * so swapping them would hand the prefix to the charset lookup.
   */
  private static final String[] strings;
  
  // Decodes the obfuscated texts: a toString prefix and a charset name
  static
  {
    String[] decoded = new String[2];
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 118;
        break;
      case 1:
        key = 29;
        break;
      case 2:
        key = 10;
        break;
      case 3:
        key = 8;
        break;
      default:
        key = 11;
        break;
      }
      // The key cycles with period 5 over the character index, so index 7 uses the key for 7 % 5 =
      // 2, which is 10.
      chars[i] = (char) (chars[i] ^ key);
    }
    decoded[0] = new String(chars).intern();
    // The second text is built with the same five-key cycle as the first.
    char[] chars2 = "".toCharArray();
    for (int i = 0; i < chars2.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 118;
        break;
      case 1:
        key = 29;
        break;
      case 2:
        key = 10;
        break;
      case 3:
        key = 8;
        break;
      default:
        key = 11;
        break;
      }
      chars2[i] = (char) (chars2[i] ^ key);
    }
    decoded[1] = new String(chars2).intern();
    strings = decoded;
  }
  
  public static SshMsgServiceAccept readFrom(InputStream stream) throws IOException
  {
    Checks.notNull(stream);
    byte[] value = SshString.readValue(stream);
      
    // If the charset name is not recognised, this String constructor throws
    // UnsupportedEncodingException, an IOException subtype, which is why the method declares
    // IOException.
    String serviceName = new String(value, strings[1]);
      
    return new SshMsgServiceAccept(serviceName);
  }
  
  public static Message readFrom(SshReader sshReader) throws IOException
  {
    Checks.notNull(sshReader);
    String serviceName = sshReader.readString();
    return new SshMsgServiceAccept(serviceName);
  }
  
  public SshMsgServiceAccept(String serviceName)
  {
    super(6);
    Checks.notNull((Object) serviceName);
    this.serviceName = serviceName;
  }
  
  public String getServiceName()
  {
    return serviceName;
  }
  
  @Override
  public void writeTo(OutputStream output)
    throws IOException
  {
    super.writeTo(output);
    // Encodes with the same charset index as readFrom(InputStream), so the two InputStream paths
    // agree on how the name maps to bytes.
    SshString.writeValue(serviceName.getBytes(strings[1]), output);
  }
  
  @Override
  public void writeTo(SshWriter sshWriter)
    throws IOException
  {
    super.writeTo(sshWriter);
    sshWriter.writeString(serviceName);
  }
  
  @Override
  public String toString()
  {
    // For a service name x, the result is the prefix directly followed by x, with no separator
    // added here.
    return strings[0] + serviceName;
  }
}
