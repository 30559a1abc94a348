/*
 * Exposes a Vector of collected nodes as a read-only DOM NodeList.
 */
package dom.util;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList over the nodes that a search collected.
 */
class ElementList implements NodeList {
    private final Vector nodes;

    ElementList(Vector nodes) {
        // The vector is kept as given, so later changes to it show in the list.
        this.nodes = nodes;
    }

    public Node item(int index) {
        // Out-of-range indexes give null, as NodeList.item requires.
        return index >= 0 && index < nodes.size() ? (Node) nodes.elementAt(index) : null;
    }

    public int getLength() {
        return nodes.size();
    }
}
