/*
 * Keeps DOM elements in the order they are added. Only code in this package can add to a group,
 * while elements() enumerates them in that order.
 */
package app.config.attr;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The elements of a response that share a local name.
 */
public class ElementGroup {
    private final Vector elements = new Vector();

    void add(Element element) {
        elements.addElement(element);
    }

    public Enumeration elements() {
        return elements.elements();
    }
}
