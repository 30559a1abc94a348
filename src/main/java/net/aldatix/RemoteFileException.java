/*
 * Unchecked exception through which RemoteFile reports failures. The wrapping constructor keeps
 * only the cause's message, not the cause itself. Two message constants are built at class load.
 */
package net.aldatix;

public class RemoteFileException extends RuntimeException {
    
    public RemoteFileException(Exception e) {
        super(e.getMessage());
    }
    
    public RemoteFileException(String message) {
        super(message);
    }
    
    // message strings, decoded once at class load
    
    public static final String MESSAGE;
    public static final String DETAIL;
    static {
      // Each character is XORed with a five-value key cycled by index.
      char decodeArray[]="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {59, 33, 9, 103, 70})[i%5]);
      }
      DETAIL=new String(decodeArray).intern();
      
      decodeArray="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {59, 33, 9, 103, 70})[i%5]);
      }
      MESSAGE=new String(decodeArray).intern();
    }
    
}
