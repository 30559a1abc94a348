/*
 * Serves as the fallback ElementHandler. It only holds the parse context and the DOM element, so
 * the element is kept unchanged.
 */
package net.aldatix;

import org.w3c.dom.Element;

/**
 * The handler of an element that has no handler of its own: it keeps the element as it is.
 */
public class DefaultElementHandler implements ElementHandler {
    private final ParseContext context;
    private final Element element;

    public DefaultElementHandler(ParseContext context, Element element) {
        this.context = context;
        this.element = element;
    }

    public ParseContext getContext() {
        return context;
    }

    public Element getElement() {
        return element;
    }
}
