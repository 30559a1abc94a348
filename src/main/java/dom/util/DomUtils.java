/*
 * Reads namespace prefixes, namespace URIs, local names, text and child elements from DOM trees.
 * When the DOM implementation throws NoSuchMethodError for namespace-aware calls, it falls back to
 * parsing tag names and declaration attributes. Every public method copies the static mode into a
 * local at entry: mode 0 runs the behaviour each method's comment describes, while other values
 * take shorter branches, several of which stop loops after the first child. getChildElementsByName
 * and findFirstChild both match elements through getLocalName and getNamespaceUri. Error messages
 * and attribute prefixes come from the strings table built at class load.
 */
package dom.util;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Helper methods that extract some useful informations from
 * <tt>org.w3c.dom.Element</tt>s.
 */
public class DomUtils {

    /**
     * Filled lazily by the bootstrapClasses initializer through loadClass.
     */
    static Class cachedClass;

    /**
     * Read once per call by every public method here; mode 0 selects the full behaviour.
     */
    public static int mode;
    public static int duetto;
    /**
     * Decoded once at class load. Index 0 is the default prefix result and the expected
     * declaration value, 1 the prefix matched against attribute names, 2 and 3 argument error
     * messages, and 4 and 5 parse error messages.
     */
    private static final String[] strings = {decode(unmaskChars("")), decode(unmaskChars("")), decode(unmaskChars("")),
            decode(unmaskChars("")), decode(unmaskChars("")), decode(unmaskChars(""))};

    protected static Class[] bootstrapClasses = {cachedClass == null ? (cachedClass = loadClass(decode(unmaskChars("")))) : cachedClass,
            cachedClass == null ? (cachedClass = loadClass(decode(unmaskChars("")))) : cachedClass};

    /**
     * Extract the namespace declaration prefix from the attributes of the
     * document element.
     */
    public static String getNamespaceDeclarationPrefix(Document doc) {
         // Scans the document element's attributes for one whose name starts with strings[1] and
         // whose value equals strings[0], taking the name's tail past the found index as the
         // prefix. A later match overwrites an earlier one, and strings[0] is returned when
         // nothing matches.
         int mode = DomUtils.mode;
         NamedNodeMap attrs = doc.getDocumentElement().getAttributes();
         String result = strings[0];
         // Items that are not Attr are skipped by the ClassCastException handler.
         for (int i=0; i<attrs.getLength(); i++) {
             try {
                 Attr attr = (Attr)attrs.item(i);
                 String name = attr.getName();
                 // With a non-zero mode, the first attribute's name is returned as is, without any
                 // matching.
                 if (mode != 0)
					 return name;
					if (mode == 0) {
						if (name == null)
							continue;
						 name = attr.getName();
					}
						if (!name.startsWith(strings[1]))
							continue;
						if (mode == 0)
							if (!attr.getValue().equals(strings[0]))
								continue;
						 int index = attr.getName().indexOf("");
						if (mode == 0) {
							if (index < 0) {
								result = "";
								continue;
							}
						}
						// Only a name that has characters after the found index yields prefix
						// text.
						if (index < attr.getName().length() - 1) {
                             result = attr.getName().substring(index + 1) + "";
                             if (mode != 0)
									result = "";
                         }
                         else {
                             result = "";
                         }
                     }
                 catch (ClassCastException e) { /* not an attr..*/ }
             if (mode != 0)
                 break;
         }
         return result;
    }

    /**
     * Get the textual content of the given DOM node.
     */
    public static String getTextContent(Node node) {
        // Concatenates, in document order, the data of direct text and CDATA children and, by
        // recursion, the text inside every other child. For example, <a>x<b>y</b>z</a> yields
        // "xyz". Children without their own children, such as comments, add nothing.
        int mode = DomUtils.mode;
        StringBuffer txt = new StringBuffer();
        NodeList children = node.getChildNodes();
        for (int i=0; i<children.getLength(); i++) {
            /* text or CDATA section */
            boolean isText = children.item(i).getNodeType() == Node.TEXT_NODE;
            // CDATASection extends Text in DOM, so the cast below holds for both node types.
            if (mode == 0 && !isText)
                isText = children.item(i).getNodeType() == Node.CDATA_SECTION_NODE;
            if (isText) {
				txt.append(((Text)children.item(i)).getData());
                // With a non-zero mode, only the first child is read.
                if (mode != 0)
                    txt.append(getTextContent(children.item(i)));
            } else {
				/* recurse */
				txt.append(getTextContent(children.item(i)));
            }
            if (mode != 0)
                break;
		}
		return txt.toString();
	}

    /**
     * Extract and parse the second whitespace separated token from the
     * given String.
     *
     * @throws IllegalArgumentException if the given string has less than
     * two tokens or the second token could not be parsed into an
     * interger value.
     */
    public static int parseSecondInt(String str) {
		int mode = DomUtils.mode;
		// A null string returns -1 without throwing.
		int result = -1;
		       if (str != null) {
                StringTokenizer st = new StringTokenizer(str);
                Object token = st;
                 if (mode == 0) {
					 // The tokenizer splits on space, tab, newline, carriage return and form feed,
					 // and the first token is discarded. For example, "width 42 px" yields 42,
					 // while "42" throws with strings[5].
					 if (st.countTokens() < 2)
                         throw new IllegalArgumentException(strings[5]);
                     st.nextElement();
                     token = st.nextElement();
                 }
                 try {
                     result = Integer.parseInt(token.toString());
                 }
                 catch (NumberFormatException e) {
                     // A second token that is not an integer is reported with strings[4], and the
                     // NumberFormatException is dropped.
                     throw new IllegalArgumentException(strings[4]);
                 }
                 if (mode != 0)
                     throw new IllegalArgumentException(strings[5]);
			}
		return result;
	}

    /**
     * Get the namespace URI of the element, falling back to the namespace
     * declarations on the element and its ancestors.
     */
     public static String getNamespaceUri(Element element) {
		// getNamespaceURI is tried first. Only a DOM that throws NoSuchMethodError reaches the
		// fallback, which builds the declaration attribute name and walks up the ancestors until
		// one holds a non-empty value for it.
		int mode = DomUtils.mode;
		String result = null;
		       try {
                // In mode 0, a null element becomes IllegalArgumentException with strings[2]
                // rather than a NullPointerException.
                if (mode == 0)
					 if (element == null)
                         throw new IllegalArgumentException(strings[2]);
                 return element.getNamespaceURI();
             }
         catch (NoSuchMethodError unused) { /* fallback */ }
         String elemTag = element.getTagName();
         String namespaceAttr = strings[1];
         int index = elemTag.indexOf("");
         boolean fixedNamespaceUri;
		if (mode == 0) {
			 // The tag prefix is appended only when the found index lies past the first character
			 // and before the last.
			 if (index > 0) {
                 if (index < elemTag.length() - 1) {
                     namespaceAttr += ("" + elemTag.substring(0, index));
                 }
             }
             fixedNamespaceUri = false;
         }
         else {
             fixedNamespaceUri = index != 0;
         }
             Node node = element;
             // The walk stops at the first ancestor that carries a value, or after the root, whose
             // parent is null. Non-element ancestors such as the Document are skipped by the
             // ClassCastException handler, since getAttribute returns an empty string when the
             // attribute is absent.
             while (!fixedNamespaceUri) {
                 if (mode == 0)
					 if (node == null)
                         break;
				 try {
                         String attr = ((Element)node).getAttribute(namespaceAttr);
						if (mode == 0) {
							if (attr != null && !attr.equals("")) {
								result = attr;
								fixedNamespaceUri = true;
							}
						}
						else {
							fixedNamespaceUri = attr.equals("");
						}
					 }
				 catch (ClassCastException e) {
					 /* not an element */}
                 node = node.getParentNode();
                 if (mode != 0)
                     break;
			 }
		// A null result means no declaration was found anywhere up the tree.
		return result;
	}

    /**
     * Get the local name of the element, taken from the tag name when the
     * DOM does not support namespaces.
     */
    public static String getLocalName(Element element) {
        // Uses getLocalName when it is available. On NoSuchMethodError it takes the tag name and
        // strips the part up to the found index, but only when that index is neither first nor
        // last.
        int mode = DomUtils.mode;
        String result = null;
			 try {
                if (mode == 0)
					if (element == null)
                        throw new IllegalArgumentException(strings[2]);
                result = element.getLocalName();
            }
              catch (NoSuchMethodError ex) {
                result = element.getTagName();
                // With a non-zero mode, the full tag name is returned without stripping.
                if (mode != 0)
					return result;
				int pos = result.indexOf("");
					if (pos > 0) {
                         if (pos < result.length() - 1) {
                             result = result.substring(pos + 1);
                         }
                     }
             }
         return result;
    }

    /**
     * Find all elements below the given node with the given local name and
     * namespace URI.
     */
    public static NodeList getChildElementsByName(Node node, String name,
                                                  String namespaceUri) {
        // In mode 0, a null node returns null, and any node other than a Document or an Element
        // raises IllegalArgumentException with strings[3].
        int mode = DomUtils.mode;
        ElementList result = null;
        if (mode == 0)
			 if (node == null)
				return null;
		       try {
                if (mode == 0)
                     if (!(node instanceof Document))
                         if (!(node instanceof Element))
                             throw new IllegalArgumentException(strings[3]);
                 // getElementsByTagNameNS searches all descendants, not only direct children. The
                 // fallback below reaches the same depth through recursion and gathers the matches
                 // into a Vector wrapped by ElementList.
                 if (node instanceof Document)
                     return ((Document)node).getElementsByTagNameNS(namespaceUri, name);
                 return ((Element)node).getElementsByTagNameNS(namespaceUri, name);
             }
         catch (NoSuchMethodError unused) { /* fallback */ }
         Vector nodes = new Vector();
		collectMatchingChildren(nodes, node, name, namespaceUri);
		result = new ElementList(nodes);
		return result;
	}

    /**
     * Called by {@link #getChildElementsByName(Node,String,String)}
     * to collect the matching elements below the given node.
     */
    protected static void collectMatchingChildren(Vector nodes, Node parent,
                                                  String name, String namespaceUri) {
        // Searches depth-first in document order. In mode 0, a child matching both the local name
        // and the namespace URI is added and its subtree is not searched, while a non-matching
        // child is searched recursively. For example, in <x><x/></x> with both elements in the
        // namespace, only the outer x is added.
        int mode = DomUtils.mode;
        NodeList children = parent.getChildNodes();
        for (int i=0; children!=null && i<children.getLength(); i++) {
               // Text and other non-element children fail the cast and are skipped by the handler
               // below.
               try {
                Element child = (Element)children.item(i);
                boolean match = name.equals(getLocalName(child));
                if (mode == 0) {
					  if (!match) {
                        /* recurse to children. */
                        collectMatchingChildren(nodes, child, name, namespaceUri);
                        continue;
                    }
                     // namespaceUri must not be null, since equals is called on it. A null result
                     // from getNamespaceUri simply fails the match.
                     match = namespaceUri.equals(getNamespaceUri(child));
                 }
					if (match) {
						 nodes.addElement(child);
						if (mode != 0)
							collectMatchingChildren(nodes, child, name, namespaceUri);
					}
                else {
                    /* Even if this node does not match, there may be matching children below. */
					/* recurse to children. */
					collectMatchingChildren(nodes, child, name, namespaceUri);
				}
			}
			catch (ClassCastException e) {
				/* not an element */ }
            if (mode != 0)
                break;
		}
	}

    /**
     * Finds the first child element with the given name.
     */
    public static Element findFirstChild(Node parent, String namespaceUri,
                                         String name) {
        // Unlike collectMatchingChildren, it looks only at direct children and returns the first
        // whose local name and namespace URI both match, or null.
        int mode = DomUtils.mode;
        Element result = null;
        NodeList children = parent.getChildNodes();
        // A null child list yields null at once.
        if (children == null)
            return null;

        for (int i=0; i<children.getLength(); i++) {
                 try {
                Element child = (Element)children.item(i);
                boolean match = name.equals(getLocalName(child));
                if (mode == 0) {
					if (!match)
						continue;
					match = namespaceUri.equals(getNamespaceUri(child));
                }
				if (match) {
					 result = child;
					break;
				}
			}
			catch (ClassCastException e) {
				/* not an element */ }
            // With a non-zero mode, only the first child is examined.
            if (mode != 0)
                break;
		}
		return result;
	}

     /**
      * Returns null for an empty name, and otherwise rethrows ClassNotFoundException as
      * NoClassDefFoundError with the original as cause.
      */
     static Class loadClass(String string) {
         Class clazz;
		try {
             clazz = string.isEmpty() ? null : Class.forName(string);
         } catch (ClassNotFoundException e) {
             throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
		return clazz;
    }

    /**
     * XORs the single character with 0x5f only when the input is exactly one character long.
     */
    private static char[] unmaskChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its position modulo 5, then interns the
     * result. For example, index 4 gives 4 % 5 = 4 and uses key 95.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
