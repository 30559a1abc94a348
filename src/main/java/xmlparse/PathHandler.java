/*
 * For each element it pushes the name onto the path and opens a frame holding the namespace URI, a
 * copy of the attributes and a text buffer. characters appends to the innermost open frame, and
 * endElement closes that frame and calls handleStartElement with the path still ending at that
 * element. So despite its name, handleStartElement runs when the element ends, inner elements
 * before outer ones. Subclasses override it; by default it does nothing.
 */
package xmlparse;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that keeps the path of the current element and hands each element, once its text
 * is read, to handleStartElement.
 */
public class PathHandler extends DefaultHandler {
    private final ElementPath path = new ElementPath();
    private final Vector open = new Vector();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace-aware, so qName is used then.
        path.push(localName.length() > 0 ? localName : qName);
        // The attributes are copied because a SAX parser may reuse its Attributes object once
        // startElement returns.
        open.addElement(new Object[] {uri, new AttributesImpl(attributes), new StringBuffer()});
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text goes only to the innermost open element, so a parent's text leaves out its
        // children's text.
        if (!open.isEmpty()) {
            ((StringBuffer) ((Object[]) open.lastElement())[2]).append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        Object[] element = (Object[]) open.remove(open.size() - 1);
        // The text is trimmed, so an element holding only whitespace gives "".
        handleStartElement(path, (String) element[0], (AttributesImpl) element[1], element[2].toString().trim());
        // Popped after the call, so that the handler sees a path that ends with this element.
        path.pop();
    }

    /** An element with its path, namespace, attributes and text. */
    public void handleStartElement(ElementPath element, String namespaceURI, AttributesImpl attributes, String text) {
    }
}
