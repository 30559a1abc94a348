/*
 * Checks that ParameterList keeps its limit and renders an XML body beginning with the
 * declaration, with one empty element per name in the given order. For a name such as
 * "urn:x:color", the part after the last colon is the element name and the part up to and
 * including it is the xmlns value. An AttributeList of KIND_NONE must render an XML declaration
 * too.
 */
package app.config.attr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class ParameterListTest {
    @Test
    void rendersTheEntriesOfTheRequestBody() {
        ParameterList request = new ParameterList("/dav/", 1, java.util.Collections.enumeration(List.of("urn:x:color", "size")));
        assertEquals(1, request.getLimit());
        String body = request.render();
        assertTrue(body.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"));
        assertTrue(body.contains("<color xmlns=\"urn:x:\"/>"), body);
        assertTrue(body.contains("<size/>"), body);
        assertTrue(body.indexOf("<color") < body.indexOf("<size/>"));
        assertTrue(new AttributeList("/dav/", 1, AttributeList.KIND_NONE).render().startsWith("<?xml"));
    }
}
