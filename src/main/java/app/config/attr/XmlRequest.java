/*
 * Builds an HTTP request whose body comes from render() and whose XML response is parsed once into
 * two views: the element children of the root, in order, and every descendant element grouped by
 * local name. Paired methods delegate in one direction, so overriding the later method of a chain
 * changes the earlier ones too. The header phase runs addHeaders, then write, then writeTo, then
 * super.addHeaders. The handler name runs getHandlerName, then getElementName, then getTypeName,
 * then the superclass. Both views are filled only in writeToFile and emptied only by reset.
 */
package app.config.attr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.http.HttpRequest;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import net.prirerix.HttpMethod;
import net.prirerix.Header;
import net.prirerix.HandlerException;
import net.prirerix.HostConnection;
import net.prirerix.SessionState;
import net.prirerix.server.core.ActionSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A request whose body is an XML document that the subclass renders, and whose response is an XML
 * document read into its top elements and its elements by local name. It answers to two sets of
 * names: setAttribute/setOption, getAttribute/getOption, beforeChange/checkModifiable,
 * beforeRead/checkReadable, writeTo/write, getValueList/getElementList, getGroupMap/getChildMap,
 * getTypeName/getElementName.
 */
public abstract class XmlRequest extends HttpMethod {
    /**
     * Element children of the response root, in document order; writeToFile fills it and reset
     * clears it.
     */
    private final Vector elementList = new Vector();
    /**
     * Maps a local name to the ElementGroup of every descendant element of the root; the root
     * itself is never added.
     */
    private final Map childMap = new HashMap();

    protected XmlRequest() {
    }

    protected XmlRequest(String name) {
        super(name);
    }

    /**
     * Both setters store a request header; setOption makes the same call under another name.
     */
    public void setAttribute(String name, String value) {
        setHeader(name, value);
    }

    public void setOption(String name, String value) {
        setHeader(name, value);
    }

    /** The value of a request header, or null. */
    public String getAttribute(String name) {
        Header header = getHeader(name);
        return header == null ? null : header.getValue();
    }

    /**
     * Delegates to getAttribute, so an override of getAttribute changes both.
     */
    public String getOption(String name) {
        return getAttribute(name);
    }

    /**
     * Both names call ensureModifiable directly, so overriding one leaves the other unchanged.
     */
    protected void beforeChange() {
        ensureModifiable();
    }

    protected void checkModifiable() {
        ensureModifiable();
    }

    /** Throws until the request has run. */
    protected void beforeRead() {
        if (!hasRun()) {
            throw new IllegalStateException("the request " + getLabel() + " has not run");
        }
    }

    /**
     * Delegates to beforeRead, so an override of beforeRead applies here too.
     */
    protected void checkReadable() {
        beforeRead();
    }

    @Override
    public void reset() {
        // Superclass state is reset first, then both response views are emptied, so a reused
        // request does not show the previous response's elements.
        super.reset();
        elementList.clear();
        childMap.clear();
    }

    @Override
    public String getHandlerName() {
        // Chains through getElementName and getTypeName to the superclass name, so overriding
        // either of those changes the handler name.
        return getElementName();
    }

    public String getElementName() {
        return getTypeName();
    }

    public String getTypeName() {
        return super.getHandlerName();
    }

    @Override
    protected void addHeaders(SessionState state, ActionSource source) throws IOException, HandlerException {
        // source must be a HostConnection, or the cast throws ClassCastException. The call then
        // runs write, writeTo and super.addHeaders, so overriding writeTo changes this phase.
        write(state, (HostConnection) source);
    }

    public void write(SessionState state, HostConnection host) throws IOException, HandlerException {
        writeTo(state, host);
    }

    public void writeTo(SessionState state, HostConnection host) throws IOException, HandlerException {
        super.addHeaders(state, host);
    }

    /** The body of the request; null for none. */
    protected String render() {
        return null;
    }

    @Override
    protected HttpRequest.BodyPublisher getRequestBody() {
        // A null render keeps the superclass body; any string, even an empty one, is sent as UTF-8
        // by BodyPublishers.ofString.
        String body = render();
        return body == null ? super.getRequestBody() : HttpRequest.BodyPublishers.ofString(body);
    }

    /** Reads the response document, and keeps its bytes as the body. */
    @Override
    protected void writeToFile(SessionState state, ActionSource source) throws IOException, HandlerException {
        // The stream is read to its end once and then replaced by a copy of the same bytes, so
        // later readers of getInputStream still get the whole body.
        byte[] body = getInputStream().readAllBytes();
        setInputStream(new ByteArrayInputStream(body));
        // An empty body is not parsed, which leaves both views empty instead of raising a parse
        // error.
        if (body.length == 0) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With namespace awareness on, getLocalName gives the name without its prefix; without
            // it, DOM may return null local names, which would spoil the grouping.
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            // Only direct element children are kept; text, comments and other nodes between them
            // are passed over.
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    elementList.addElement(n);
                }
            }
            // The wildcard search returns every descendant element in document order, so each
            // group keeps that order.
            NodeList all = root.getElementsByTagNameNS("*", "*");
            for (int i = 0; i < all.getLength(); i++) {
                Element element = (Element) all.item(i);
                // Elements with the same local name in different namespaces share one group.
                ElementGroup group = (ElementGroup) childMap.get(element.getLocalName());
                if (group == null) {
                    group = new ElementGroup();
                    childMap.put(element.getLocalName(), group);
                }
                group.add(element);
            }
        } catch (Exception e) {
            // Parser setup and parse failures, malformed XML included, surface as HandlerException
            // carrying the request label and the parser's message.
            throw new HandlerException("unreadable response to " + getLabel() + ": " + e.getMessage());
        }
    }

    /**
     * Both accessors return the same internal Vector, so changes made through either are seen by
     * the other and cleared by reset.
     */
    protected Vector getValueList() {
        return elementList;
    }

    protected Vector getElementList() {
        return elementList;
    }

    /**
     * Both accessors return the same internal map, shared with reset and writeToFile.
     */
    protected Map getGroupMap() {
        return childMap;
    }

    protected Map getChildMap() {
        return childMap;
    }
}
