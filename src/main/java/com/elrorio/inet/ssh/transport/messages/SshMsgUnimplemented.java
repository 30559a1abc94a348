/*
 * Represents message number 3, whose body is a single number read and written as a uint32.
 * readFrom gets that number either from a raw stream through SshUint32 or from an SshReader. The
 * writeTo overloads write the base header and then the number. toString appends the number to a
 * fixed label.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented
  extends Message
{
  public static final int TYPE = 3;
  /**
   * A long covers the full unsigned 32-bit range, 0 to 4294967295, which an int could not hold
   * without going negative above 2147483647.
   */
  private final long messageNo;
  private static final String label;
  
  // Decodes the obfuscated toString prefix
  static
  {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 21;
        break;
      case 1:
        key = 49;
        break;
      case 2:
        key = 37;
        break;
      case 3:
        key = 56;
        break;
      default:
        key = 60;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    label = new String(chars).intern();
  }
  
  public static SshMsgUnimplemented readFrom(InputStream stream)
    throws IOException
  {
    Checks.notNull(stream);
    long messageNo = SshUint32.readLongFrom(stream);
    
    return new SshMsgUnimplemented(messageNo);
  }
  
  public static Message readFrom(SshReader sshReader)
    throws IOException
  {
    Checks.notNull(sshReader);
    long messageNo = sshReader.readUint32();
    return new SshMsgUnimplemented(messageNo);
  }
  
  public SshMsgUnimplemented(long messageNo)
  {
    // Any long is accepted, and no range check is made here.
    super(3);
    this.messageNo = messageNo;
  }
  
  public long getMessageNo()
  {
    return messageNo;
  }
  
  @Override
  public void writeTo(OutputStream output)
    throws IOException
  {
    super.writeTo(output);
    SshUint32.writeLongTo(messageNo, output);
  }
  
  @Override
  public void writeTo(SshWriter sshWriter)
    throws IOException
  {
    super.writeTo(sshWriter);
    sshWriter.writeUint32(messageNo);
  }
  
  @Override
  public String toString()
  {
    // For example, a messageNo of 42 gives the label directly followed by 42.
    return label + messageNo;
  }
}
