/*
 * Checks the DomUtils helpers on a namespace-aware parse of a small document. It also checks that
 * ElementFactory falls back to DefaultElementHandler for an element whose namespace has no
 * registered handler.
 */
package dom.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dom.factory.ElementFactory;
import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import net.aldatix.DefaultElementHandler;
import net.aldatix.ElementHandler;
import net.aldatix.ParseContext;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class DomUtilsTest {
    static final String NS = "urn:test";

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    void readsNamesTextAndChildrenOfAParsedDocument() throws Exception {
        // Only the two t:item elements are in the test namespace; b and other are in no namespace,
        // so they must not be counted.
        Document doc = parse("<t:list xmlns:t='" + NS + "'><t:item>one <b>two</b></t:item>"
                + "<other/><t:item>HTTP/1.1 207 Multi</t:item></t:list>");
        Element root = doc.getDocumentElement();
        assertEquals("list", DomUtils.getLocalName(root));
        assertEquals(NS, DomUtils.getNamespaceUri(root));
        NodeList items = DomUtils.getChildElementsByName(doc, "item", NS);
        assertEquals(2, items.getLength());
        // Text of nested elements is joined in document order: "one " plus "two".
        assertEquals("one two", DomUtils.getTextContent(items.item(0)));
        // findFirstChild takes the namespace before the local name, the opposite order from
        // getChildElementsByName.
        assertSame(items.item(0), DomUtils.findFirstChild(root, NS, "item"));
        // parseSecondInt reads the number after the first space-separated token, so a status line
        // like "HTTP/1.1 207 Multi" gives 207.
        assertEquals(207, DomUtils.parseSecondInt(DomUtils.getTextContent(items.item(1))));
    }

    @Test
    void elementWithNoRegisteredHandlerGetsTheDefaultHandler() throws Exception {
        Element element = parse("<x:thing xmlns:x='urn:unknown'/>").getDocumentElement();
        ParseContext context = new ParseContext();
        ElementHandler handler = ElementFactory.createElement(context, element);
        assertTrue(handler instanceof DefaultElementHandler);
        // The fallback handler keeps the very element and context it was created with.
        assertSame(element, ((DefaultElementHandler) handler).getElement());
        assertSame(context, ((DefaultElementHandler) handler).getContext());
    }
}
