/*
 * Builds the XML body of a named request element from a list of namespaced attribute entries, with
 * a limit and optional body text. Constructors set the limit, entries and body before the mode,
 * and each setter first calls checkModifiable. render either returns content supplied at
 * construction or builds XML with XmlWriter in one of three modes. write fills in a default for
 * one option, delegates to the superclass, then stores the limit as an option, and setOption reads
 * that option back into the limit.
 */
package app.config.attr;

import net.aldatix.Attribute;
import dom.util.XmlWriter;
import net.prirerix.HandlerException;
import net.prirerix.HostConnection;
import net.prirerix.SessionState;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ParameterList extends XmlRequest implements Renderable {

	/**
	 * The three modes select render's layout: MODE_NONE writes only the entries, MODE_SINGLE
	 * writes one fixed tag, and MODE_PAIRED writes the body text followed by the entries.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_PAIRED = 2;
	/**
	 * Text built by appendList and written as-is inside the paired layout; it is only read when
	 * the mode is MODE_PAIRED.
	 */
	public String body;
	/**
	 * When non-null, render returns this unchanged and builds no XML; only the content constructor
	 * sets it.
	 */
	private String cached;
	protected int mode;
	protected Attribute[] entries;
	/**
	 * Defaults to Integer.MAX_VALUE; write maps 0, 1 and MAX_VALUE to option values, and any other
	 * value leaves that option untouched.
	 */
	protected int limit;
	protected String pending;

	/**
	 * Filled once by the static initializer at class load, so every index used below is valid
	 * before any instance exists.
	 */
	private static final String[] strings;
	public ParameterList() {
		body = "";
		cached = null;
		mode = MODE_SINGLE;
		limit = Integer.MAX_VALUE;
		pending = null;
	}

	public ParameterList(String name) {
		super(name);
		body = "";
		cached = null;
		mode = MODE_SINGLE;
		limit = Integer.MAX_VALUE;
		pending = null;
	}
	public ParameterList(String name, int newLimit) {
		this(name);
		setLimit(newLimit);
	}
	/**
	 * A single-limit list in MODE_NONE; the entries must be set here because render dereferences
	 * them in that mode.
	 */
	public ParameterList(String name, Enumeration values) {
		this(name);
		setLimit(1);
		setEntries(values);
		setMode(MODE_NONE);
	}

	/**
	 * The only constructor that fills body, so it is the usual way to reach MODE_PAIRED with both
	 * body text and entries present.
	 */
	public ParameterList(String name, int newLimit, Enumeration values, Enumeration items) {
		this(name);
		setLimit(newLimit);
		setEntries(values);
		appendList(items);
		setMode(MODE_PAIRED);
	}

	public ParameterList(String name, int newLimit, Enumeration values) {
		this(name);
		setLimit(newLimit);
		setEntries(values);
		setMode(MODE_NONE);
	}

	/**
	 * render returns content verbatim for this instance, so the limit and mode affect only write's
	 * options, not the output.
	 */
	public ParameterList(String name, int newLimit, String content) {
		this(name);
		setLimit(newLimit);
		setMode(MODE_NONE);
		cached = content;
	}

	/**
	 * Intercepts the option named by strings[0] and turns its value back into the limit. newLimit
	 * starts at -1, so a value matching neither check stores -1, which write's switch leaves at
	 * default. On the flowFlag path the limit is still set to -1 and the option also reaches
	 * super.setOption.
	 */
	public void setOption(String name, String value) {
		boolean flowFlag = Flags.flowFlag;
		if(name.equalsIgnoreCase(strings[0])) {
			int newLimit = -1;
			if(!flowFlag) {
				if(value.equals("")) {
				    newLimit=0;
				}
				if(value.equals("")) {
					newLimit = 1;
				} else if(value.equalsIgnoreCase(strings[1])) {
				    newLimit=Integer.MAX_VALUE;
				}
			}
			setLimit(newLimit);
			if(!flowFlag) {
				return;
			}
		}
		super.setOption(name, value);
	}

	public void setMode(int newMode) {
		checkModifiable();
		mode = newMode;
	}
	public int getMode() {
		return mode;
	}

	public void setLimit(int newLimit) {
		checkModifiable();
		limit = newLimit;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Replaces entries wholesale with a new array built from the enumeration. An Attribute is kept
	 * as-is, a String is split into namespace and name, and any other type is dropped. An empty
	 * enumeration yields an empty array, not null.
	 */
	public void setEntries(Enumeration values) {
		boolean flowFlag = Flags.flowFlag;
		checkModifiable();
		Vector deque = new Vector();
		while(values.hasMoreElements()) {
			Object item = values.nextElement();
			if(!flowFlag) {
				if(item instanceof Attribute) {
					deque.add(item);
					continue;
				}
				if(item instanceof String) {
					String text = (String)item;
					int length = text.length();
					int back = 1;
					boolean stop = false;
					// walk back from the end over name characters
					while(!stop && back <= length) {
						char ch = text.charAt(length-back);
						if(Character.isUnicodeIdentifierPart(ch)) {
						    back++;
						} else if(ch == '-') {
						    back++;
						} else if(ch == '_') {
						    back++;
						} else if(ch == '.') {
						    back++;
						} else {
						    stop = true;
						}
					}
					// back ends one past the length of the trailing run of name characters. For
					// "ns/item" (length 7), back stops at 5 on '/', so the split is at 7+1-5=3,
					// giving prefix "ns/" and name "item". If the last character is not a name
					// character (back==1), the run covers the whole string, or the prefix would be
					// a single character, the whole text becomes a name under strings[8].
					if(back != 1 && back < length) {
						String prefix = text.substring(0,length+1-back);
						String suffix = text.substring(length+1-back);
						deque.add(new Attribute(prefix, suffix));
					} else {
						deque.add(new Attribute(strings[8], text));
					}
				}
			}
			// On this path the method returns after the first element without assigning entries,
			// so the previous array stays in place.
			if(flowFlag) {
			    return;
			}
		}
		entries = (Attribute[])deque.toArray(new Attribute[deque.size()]);
	}

	/**
	 * Replaces body rather than appending to it, and does not call checkModifiable. Each item's
	 * toString is wrapped in strings[2]…strings[3], and the whole run sits between strings[4] and
	 * strings[5]. For two items a and b, body is s4+s2+a+s3+s2+b+s3+s5. If flowFlag is set, it
	 * returns after one item and the closing string is never added.
	 */
	public void appendList(Enumeration items) {
		boolean flowFlag = Flags.flowFlag;
		body = strings[4];
		while(items.hasMoreElements()) {
			body = body + strings[2] + items.nextElement().toString() + strings[3];
			if(flowFlag) {
				return;
			}
		}

		body += strings[5];
	}

	public String getElementName() {
		return strings[12];
	}

	public void reset() {
		super.reset();
		pending = null;
	}

	public void write(SessionState state, HostConnection host) throws IOException, HandlerException {
		boolean flowFlag = Flags.flowFlag;
		// Supplies the option only when it is absent, so a value the caller set earlier is kept.
		if(!flowFlag && getOption(strings[14]) == null) {
			super.setOption(strings[14], strings[13]);
		}
		super.write(state, host);
		// The limit option is written only after super.write returns. Limits 0 and 1 give the same
		// value, so setOption maps that value back to 1, not 0.
		switch(limit) {
		case 0:
			super.setOption(strings[0], "");
			break;
		case 1:
			super.setOption(strings[0], "");
			break;
		default:
			break;
		case Integer.MAX_VALUE:
			super.setOption(strings[0], strings[1]);
		}

	}

	/**
	 * Output is built from scratch on every call unless cached is set. MODE_PAIRED skips the
	 * leading prefixed tag and writes its own strings[9] tag instead. An unknown mode returns the
	 * document with only that leading tag.
	 */
	protected String render() {
		boolean flowFlag = Flags.flowFlag;
		if(!flowFlag && cached == null) {
			XmlWriter writer = new XmlWriter();
			writer.startDocument();
			if(!flowFlag) {
				if(mode != MODE_PAIRED) {
					writer.writePrefixedTag("", strings[8], strings[7], 0);
				}
			}
			switch(mode) {
			case MODE_NONE:
				writer.writeTag("", strings[6], 0);
				// entries must be non-null here; the no-argument and name-only constructors leave
				// it null, so setEntries must run before rendering in MODE_NONE or MODE_PAIRED.
				for(int index = 0; !flowFlag && index < entries.length; index++) {
					String namespace = entries[index].getNamespace();
					String name = entries[index].getName();
					// Entries under strings[8] (the namespace setEntries assigns when it cannot
					// split a string) are written unprefixed; all other entries get the
					// strings[10] prefix and their own namespace.
					if(!flowFlag && !strings[8].equals(namespace) || flowFlag) {
						writer.writePrefixedTag(strings[10], namespace, name, 2);
					} else {
						writer.writeTag("", name, 2);
					}
				}

				writer.writeTag("", strings[6], 1);
				writer.writeTag("", strings[7], 1);
				return writer.toString();
			case MODE_SINGLE:
				writer.writeTag("", strings[11], 2);
				writer.writeTag("", strings[7], 1);
				return writer.toString();
			case MODE_PAIRED:
				writer.writePrefixedTag("", strings[8], strings[9], 0);
				writer.writeText(body);
				writer.writeTag("", strings[6], 0);
				for(int index = 0; !flowFlag && index < entries.length; index++) {
					String namespace = entries[index].getNamespace();
					String name = entries[index].getName();
					if(!flowFlag && !strings[8].equals(namespace) || flowFlag) {
						writer.writePrefixedTag(strings[10], namespace, name, 2);
					} else {
						writer.writeTag("", name, 2);
					}
				}

				writer.writeTag("", strings[6], 1);
				writer.writeTag("", strings[9], 1);
				return writer.toString();
			default:
				return writer.toString();
			}
		} else {
			return cached;
		}
	}

	/**
	 * checkReadable runs before the element list is read, so any state that check guards applies
	 * to enumeration as well.
	 */
	public Enumeration getElements() {
		checkReadable();
		return getElementList().elements();
	}

	public Enumeration getChildren(String name) {
		boolean flowFlag = Flags.flowFlag;
		checkReadable();
		// A name with no group yields an empty enumeration rather than null, so callers can
		// iterate without a check.
		ElementGroup group = (ElementGroup)getChildMap().get(name);
		if(!flowFlag) {
			if(group == null) {
				return (new Vector()).elements();
			}
		}
		return group.elements();
	}

	// decodes the string table
	static {
		String[] astring = new String[15];
		char[] chars0;
		int length0 = (chars0 = "".toCharArray()).length;
		for(int pos = 0; pos < length0; pos++) {
			char ch = chars0[pos];
			int key = pos % 5;
			// Each character is XORed with one of five keys chosen by its position mod 5; for
			// example, position 7 uses the third key, 1.
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars0[pos] = ch;
		}

		astring[0] = new String(chars0).intern();
		char[] chars1;
		int length1 = (chars1 = "".toCharArray()).length;
		for(int pos = 0; pos < length1; pos++) {
			char ch = chars1[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars1[pos] = ch;
		}

		astring[1] = new String(chars1).intern();
		char[] chars2;
		int length2 = (chars2 = "".toCharArray()).length;
		for(int pos = 0; pos < length2; pos++) {
			char ch = chars2[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars2[pos] = ch;
		}

		astring[2] = new String(chars2).intern();
		char[] chars3;
		int length3 = (chars3 = "".toCharArray()).length;
		for(int pos = 0; pos < length3; pos++) {
			char ch = chars3[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars3[pos] = ch;
		}

		astring[3] = new String(chars3).intern();
		char[] chars4;
		int length4 = (chars4 = "".toCharArray()).length;
		for(int pos = 0; pos < length4; pos++) {
			char ch = chars4[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars4[pos] = ch;
		}

		astring[4] = new String(chars4).intern();
		char[] chars5;
		int length5 = (chars5 = "".toCharArray()).length;
		for(int pos = 0; pos < length5; pos++) {
			char ch = chars5[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars5[pos] = ch;
		}

		astring[5] = new String(chars5).intern();
		char[] chars6;
		int length6 = (chars6 = "".toCharArray()).length;
		for(int pos = 0; pos < length6; pos++) {
			char ch = chars6[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars6[pos] = ch;
		}

		astring[6] = new String(chars6).intern();
		char[] chars7;
		int length7 = (chars7 = "".toCharArray()).length;
		for(int pos = 0; pos < length7; pos++) {
			char ch = chars7[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars7[pos] = ch;
		}

		astring[7] = new String(chars7).intern();
		char[] chars8;
		int length8 = (chars8 = "".toCharArray()).length;
		for(int pos = 0; pos < length8; pos++) {
			char ch = chars8[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars8[pos] = ch;
		}

		astring[8] = new String(chars8).intern();
		char[] chars9;
		int length9 = (chars9 = "".toCharArray()).length;
		for(int pos = 0; pos < length9; pos++) {
			char ch = chars9[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars9[pos] = ch;
		}

		astring[9] = new String(chars9).intern();
		char[] chars10;
		int length10 = (chars10 = "".toCharArray()).length;
		for(int pos = 0; pos < length10; pos++) {
			char ch = chars10[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars10[pos] = ch;
		}

		astring[10] = new String(chars10).intern();
		char[] chars11;
		int length11 = (chars11 = "".toCharArray()).length;
		for(int pos = 0; pos < length11; pos++) {
			char ch = chars11[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars11[pos] = ch;
		}

		astring[11] = new String(chars11).intern();
		char[] chars12;
		int length12 = (chars12 = "".toCharArray()).length;
		for(int pos = 0; pos < length12; pos++) {
			char ch = chars12[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars12[pos] = ch;
		}

		astring[12] = new String(chars12).intern();
		char[] chars13;
		int length13 = (chars13 = "".toCharArray()).length;
		for(int pos = 0; pos < length13; pos++) {
			char ch = chars13[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars13[pos] = ch;
		}

		astring[13] = new String(chars13).intern();
		char[] chars14;
		int length14 = (chars14 = "".toCharArray()).length;
		for(int pos = 0; pos < length14; pos++) {
			char ch = chars14[pos];
			int key = pos % 5;
			ch = (char)(ch ^ (key == 0 ? 28 : (key == 1 ? 35 : (key == 2 ? 1 : (key == 3 ? 68 : 80)))));
			chars14[pos] = ch;
		}

		astring[14] = new String(chars14).intern();
		// The static final field is published only after all fifteen entries have been filled.
		strings = astring;
	}
}
