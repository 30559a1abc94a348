/*
 * Builds XML text in a buffer. element declares its tag's namespace on the tag itself, tag writes
 * a tag under a prefix already declared, writeText escapes character data, and toString returns
 * everything so far. The longer write-named methods only forward to these. Nesting and matching
 * close tags are up to the caller; nothing checks them.
 */
package dom.util;

/**
 * Writes an XML document as text: the declaration, tags in namespaces, and text.
 * A tag type is 0 for an opening tag, 1 for a closing tag and 2 for an empty element.
 */
public class XmlWriter {
    private final StringBuffer text = new StringBuffer();

    public void begin() {
        text.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
    }

    public void startDocument() {
        begin();
    }

    /**
     * A tag that declares its namespace: with a prefix, under that prefix; with none, as the
     * default namespace, or no namespace when nsUri is null.
     */
    public void element(String prefix, String nsUri, String name, int type) {
        // An empty prefix counts as no prefix.
        boolean prefixed = prefix != null && prefix.length() > 0;
        String tag = prefixed ? prefix + ":" + name : name;
        // A closing tag carries no declaration, so nsUri is ignored here.
        if (type == 1) {
            text.append("</").append(tag).append('>');
            return;
        }
        // For example, prefix d, nsUri DAV:, name prop and type 0 give <d:prop xmlns:d="DAV:">.
        // With no prefix and a null nsUri the tag gets xmlns="", which leaves it in no namespace.
        text.append('<').append(tag).append(" xmlns").append(prefixed ? ":" + prefix : "").append("=\"")
                .append(escape(nsUri == null ? "" : nsUri)).append('"').append(type == 2 ? "/>" : ">");
    }

    public void writePrefixedTag(String prefix, String nsUri, String name, int type) {
        element(prefix, nsUri, name, type);
    }

    /** A tag under a prefix already declared ("" for none). */
    public void tag(String prefix, String name, int type) {
        String tag = prefix != null && prefix.length() > 0 ? prefix + ":" + name : name;
        // Any type other than 1 or 2 is written as an opening tag.
        text.append(type == 1 ? "</" : "<").append(tag).append(type == 2 ? "/>" : ">");
    }

    public void writeTag(String prefix, String name, int type) {
        tag(prefix, name, type);
    }

    public void writeText(String value) {
        text.append(escape(value));
    }

    private static String escape(String value) {
        // & is replaced first, so the entities added after it are not escaped again. value must
        // not be null, since replace is called on it.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
