/*
 * Represents message number 21, which has no payload. Both readFrom variants only check their
 * argument and return a fresh instance without reading anything. Writing is left entirely to the
 * base class, since no writeTo override is declared.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

public class SshMsgNewKeys
  extends Message
{
  public static final int TYPE = 21;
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
        key = 27;
        break;
      case 1:
        key = 81;
        break;
      case 2:
        key = 58;
        break;
      case 3:
        key = 69;
        break;
      default:
        key = 29;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    label = new String(chars).intern();
  }
  
  /**
   * Nothing is read, so the stream position is left where it was.
   */
  public static SshMsgNewKeys readFrom(InputStream stream)
  {
    Checks.notNull(stream);
    return new SshMsgNewKeys();
  }
  
  public static Message readFrom(SshReader sshReader)
  {
    Checks.notNull(sshReader);
    return new SshMsgNewKeys();
  }
  
  public SshMsgNewKeys()
  {
    // The literal 21 mirrors TYPE and must stay equal to it.
    super(21);
  }
  
  @Override
  public String toString()
  {
    return label;
  }
}
