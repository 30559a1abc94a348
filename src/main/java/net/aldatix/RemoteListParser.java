/*
 * Turns a listing XML response into a list of RemoteEntry objects. It runs a namespace-aware SAX
 * parse with an EntryListHandler that fills the list. Each parser owns one ParseContext, which the
 * handler reaches through getContext.
 */
package net.aldatix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the entries of a remote listing.
 */
public class RemoteListParser {
    private final ParseContext context = new ParseContext();

    /**
     * Static access lets the handler reach the context of the parser it was given.
     */
    static ParseContext getContext(RemoteListParser parser) {
        return parser.context;
    }

    /** The entries of a listing document. */
    public List parse(InputStream in) throws IOException {
        EntryListHandler handler = new EntryListHandler(this, new ArrayList());
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness, SAX reports each element's namespace URI and local name as
            // well as its qualified name.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, handler);
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            // Parser setup errors and XML errors become IOException, keeping the cause.
            throw new IOException(e.getMessage(), e);
        }
        // Every parse on the same parser shares the one context.
        return handler.getEntries();
    }
}
