/*
 * Carries a message of any number, with its body kept as raw bytes. The caller supplies both the
 * number and the bytes. writeTo emits the base header followed by the bytes verbatim. The accept
 * method hands the instance to the dispatcher's onSshMsgUnknown handler.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown
  extends Message
  implements TransportDispatchable
{
  private final byte[] data;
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
        key = 103;
        break;
      case 1:
        key = 119;
        break;
      case 2:
        key = 77;
        break;
      case 3:
        key = 45;
        break;
      default:
        key = 80;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    label = new String(chars).intern();
  }
  
  public SshMsgUnknown(int type, byte[] data)
  {
    super(type);
    // Unlike the other message classes here, there is no TYPE constant; the number comes entirely
    // from the caller.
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
    // Unlike the ignore message, no length prefix is written, so data must already be the complete
    // body in wire form.
    output.write(data);
  }
  
  @Override
  public void writeTo(SshWriter sshWriter)
    throws IOException
  {
    super.writeTo(sshWriter);
    sshWriter.write(data);
  }
  
  public boolean accept(TransportMessageDispatcher dispatcher)
  {
    return dispatcher.onSshMsgUnknown(this);
  }
  
  @Override
  public String toString()
  {
    // For example, a type of 99 yields the label directly followed by 99.
    return label + type;
  }
}
