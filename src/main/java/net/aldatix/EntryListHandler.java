/*
 * Turns matching elements of a parsed listing into RemoteEntry objects appended to a list the
 * caller supplies. A boolean records whether parsing is inside the wanted section, and it is set
 * again at each section element from that element's local name. An entry element starts a new
 * RemoteEntry numbered from its local name. Later property elements add key/value pairs to the
 * most recent entry. getEntries returns the same list that was passed in.
 */
package net.aldatix;

import xmlparse.PathHandler;
import xmlparse.ElementPath;

import java.util.List;

import org.xml.sax.helpers.AttributesImpl;

class EntryListHandler extends PathHandler {
	
	private final RemoteListParser owner;
	private List entries;
	
	/**
	 * The entry that following property elements are added to; it is replaced at each entry
	 * element.
	 */
	private RemoteEntry currentEntry;
	private int entryId;
	private boolean inTarget;
	
	public EntryListHandler(RemoteListParser owner, List entries) {
	    this.owner = owner;
		this.entries=entries;
	}
	
	public List getEntries() {
		return entries;
	}
	
	@Override
	public void handleStartElement(ElementPath element, String namespaceURL, AttributesImpl attributes, String localName) {
		// Every section element resets inTarget, so a non-matching section stops collection until
		// the next matching one.
		boolean success=element.matches(decodedStrings[3]);
		if (!Flags.flag) { if (success) {
			inTarget=false;
			success=localName.equals(decodedStrings[2]);
			if (!Flags.flag) if (success) {
			inTarget=true; }
			success=inTarget; }
			else {
				success=inTarget;
			}
		}
		
		if (!Flags.flag) {
			if (!success) return;
			success=element.matches(decodedStrings[1]);
		}
		
		if (!Flags.flag) { if (success) {
			// The local name must be decimal integer text; anything else makes Integer.valueOf
			// throw NumberFormatException out of the handler.
			entryId=Integer.valueOf(localName).intValue();
			currentEntry=new RemoteEntry(RemoteListParser.getContext(owner), entryId);
			entries.add(currentEntry);
		return; }
			// Property elements depend on currentEntry having been set by an earlier entry
			// element.
			success=element.matches(decodedStrings[4]); }
		
		if (success) {
			// The attribute value becomes the key and the localName parameter becomes the value.
			final String name=attributes.getValue(decodedStrings[0]);
			currentEntry.put(name, localName);
		}
	}
	
    // element and attribute names, decoded once at class load
    
    private static final String decodedStrings[]=new String[5];

    static {
      // Each character is XORed with a five-value key picked by index mod 5, so index 7 uses the
      // third value; the result is interned.
      char decodeArray[]="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {16, 114, 9, 108, 54})[i%5]);
      }
      decodedStrings[0]=new String(decodeArray).intern();
      
      decodeArray="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {16, 114, 9, 108, 54})[i%5]);
      }
      decodedStrings[1]=new String(decodeArray).intern();
      
      decodeArray="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {16, 114, 9, 108, 54})[i%5]);
      }
      decodedStrings[2]=new String(decodeArray).intern();
      
      decodeArray="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {16, 114, 9, 108, 54})[i%5]);
      }
      decodedStrings[3]=new String(decodeArray).intern();
      
      decodeArray="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {16, 114, 9, 108, 54})[i%5]);
      }
      decodedStrings[4]=new String(decodeArray).intern();
    }
	
}
