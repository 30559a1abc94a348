/*
 * Holds a list of Attribute entries together with a limit and a mode, and renders them as XML with
 * XmlWriter. Entries come from an Enumeration through parseEntries, which keeps Attribute objects
 * as they are and splits each String at its trailing run of identifier characters. The mode
 * decides what render writes: the whole entry list for KIND_NONE, or a single tag for KIND_FIRST
 * or KIND_LAST. setMode, setLimit and parseEntries call beforeChange before changing state, and
 * both enumeration methods call beforeRead first.
 */
package app.config.attr;

import dom.util.XmlWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import net.prirerix.HandlerException;
import net.prirerix.HostConnection;
import net.prirerix.SessionState;
import net.aldatix.Attribute;

public class AttributeList extends XmlRequest implements Renderable {
	/**
	 * The three KIND values match the cases 0, 1 and 2 of the switch in render; any other mode
	 * renders no body.
	 */
	public static final int KIND_NONE = 0;
	public static final int KIND_FIRST = 1;
	public static final int KIND_LAST = 2;

	private static final String[] STRINGS;
	// each entry is decoded by XOR with a repeating five-value key
	static {
		char[] chars;
		String[] strings = new String[11];
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[0] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[1] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[2] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[3] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[4] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[5] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[6] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[7] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[8] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[9] = new String(chars).intern();
		chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= (char) ((i % 5) == 0 ? 105 : (i % 5) == 1 ? 50 : (i % 5) == 2 ? 38 : (i % 5) == 3 ? 77 : 85);
		strings[10] = new String(chars).intern();
		STRINGS = strings;
	}

	protected int mode = KIND_FIRST;
	protected Attribute[] entries = new Attribute[0];
	/**
	 * The default of Integer.MAX_VALUE is one of the three values writeTo maps back to an
	 * attribute.
	 */
	protected int limit = Integer.MAX_VALUE;
	protected String cachedValue = null;

	public AttributeList() {
	}

	public AttributeList(String name) {
		super(name);
	}

	public AttributeList(String name, int limit) {
		this(name);
		setLimit(limit);
	}

	public AttributeList(String name, int limit, int mode) {
		this(name);
		setLimit(limit);
		setMode(mode);
	}

	/**
	 * Entries built from an enumeration are rendered one by one, because the mode is set to
	 * KIND_NONE after parsing; this form fixes the limit at 1.
	 */
	public AttributeList(String name, Enumeration entries) {
		this(name);
		setLimit(1);
		parseEntries(entries);
		setMode(KIND_NONE);
	}

	public AttributeList(String name, int limit, Enumeration entries) {
		this(name);
		setLimit(limit);
		parseEntries(entries);
		setMode(KIND_NONE);
	}

	public void setAttribute(String name, String value) {
		// Only the limit attribute is intercepted; all other names go to the superclass unchanged.
		if (!name.equalsIgnoreCase(STRINGS[0])) {
			super.setAttribute(name, value);
			return;
		}
		// A value that matches none of the branches leaves -1, so the stored limit is -1.
		int limit = -1;
		if (value.equals(""))
			limit = 0;
		else if (value.equals(""))
			limit = 1;
		else if (value.equalsIgnoreCase(STRINGS[1]))
			limit = Integer.MAX_VALUE;
		setLimit(limit);
	}

	public void setMode(int mode) {
		beforeChange();
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setLimit(int limit) {
		beforeChange();
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void parseEntries(Enumeration entries) {
		beforeChange();
		Vector v = new Vector();
		// Elements that are neither Attribute nor String are dropped without notice.
		while (entries.hasMoreElements()) {
			Object obj = entries.nextElement();
			if (obj instanceof Attribute) {
				v.add(obj);
				continue;
			}
			if (obj instanceof String) {
				String string = (String) obj;
				int length = string.length();
				boolean stop = false;
				// offset is one more than the number of trailing identifier, '-', '_' and '.'
				// characters seen so far.
				int offset = 1;
				// walk back over the trailing identifier characters
				while (!stop && offset <= length) {
					char c = string.charAt(length - offset);
					if (Character.isUnicodeIdentifierPart(c))
						offset++;
					else if (c == '-')
						offset++;
					else if (c == '_')
						offset++;
					else if (c == '.')
						offset++;
					else
						stop = true;
				}
				// For "ab=cd" the walk stops at '=' with offset 3, so key is "ab=" and value is
				// "cd"; the separator stays in the key. "abc" runs the walk to offset 4, and "a="
				// stops at offset 1, so both strings are kept whole under the STRINGS[8] key.
				if (offset != 1 && offset < length) {
					String key = string.substring(0, length + 1 - offset);
					String value = string.substring(length + 1 - offset);
					v.add(new Attribute(key, value));
				}
				else
					v.add(new Attribute(STRINGS[8], string));
			}
		}
		this.entries = (Attribute[]) v.toArray(new Attribute[v.size()]);
	}

	public void reset() {
		super.reset();
		// Only the superclass reset and the cached value are cleared; entries, mode and limit keep
		// their values.
		cachedValue = null;
	}

	public String getTypeName() {
		return STRINGS[4];
	}

	public void writeTo(SessionState out, HostConnection ctx) throws IOException, HandlerException {
		// A default for the STRINGS[3] attribute is filled in only when none has been set.
		if (getAttribute(STRINGS[3]) == null)
			super.setAttribute(STRINGS[3], STRINGS[2]);
		super.writeTo(out, ctx);
		// The limit attribute is written through super.setAttribute, which bypasses the parsing in
		// setAttribute, and only after super.writeTo has returned. Limits other than 0, 1 and
		// Integer.MAX_VALUE leave it as it was.
		switch (this.limit) {
			case 0:
				super.setAttribute(STRINGS[0], "");
				break;
			case 1:
				super.setAttribute(STRINGS[0], "");
				break;
			case Integer.MAX_VALUE:
				super.setAttribute(STRINGS[0], STRINGS[1]);
				break;
			default:
				break;
		}
	}

	protected String render() {
		XmlWriter doc = new XmlWriter();
		doc.begin();
		doc.element("", STRINGS[8], STRINGS[10], 0);
		switch (this.mode) {
			// The tag calls with 0 and 1 bracket the per-entry output. Entries whose namespace
			// equals STRINGS[8], the key parseEntries gives to unsplit strings, are written as a
			// bare tag; others become elements with the STRINGS[5] prefix, or with null prefix and
			// name when the namespace is empty.
			case 0:
				doc.tag("", STRINGS[6], 0);
				for (int i = 0; i < entries.length; i++) {
					String key = entries[i].getNamespace();
					String value = entries[i].getName();
					if (STRINGS[8].equals(key))
						doc.tag("", value, 2);
					else if (key.length() > 0)
						doc.element(STRINGS[5], key, value, 2);
					else
						doc.element(null, null, value, 2);
				}
				doc.tag("", STRINGS[6], 1);
				break;
			case 1:
				doc.tag("", STRINGS[7], 2);
				break;
			case 2:
				doc.tag("", STRINGS[9], 2);
				break;
			default:
				break;
		}
		// This closing tag is written in every mode and pairs with the element opened before the
		// switch.
		doc.tag("", STRINGS[10], 1);
		return doc.toString();
	}

	public Enumeration enumerateEntries() {
		beforeRead();
		return getValueList().elements();
	}

	public Enumeration enumerateByKey(String key) {
		beforeRead();
		ElementGroup group = (ElementGroup) getGroupMap().get(key);
		// A missing key yields an empty enumeration rather than null.
		if (group == null)
			return new Vector().elements();
		return group.elements();
	}
}
