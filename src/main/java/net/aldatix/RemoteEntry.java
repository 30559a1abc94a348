/*
 * Holds one listing entry as a raw HashMap from property names to values, plus its number and the
 * parse context it came from.
 */
package net.aldatix;

import java.util.HashMap;

/**
 * One entry of a remote listing: its number and its properties by name.
 */
public class RemoteEntry extends HashMap {
    private final ParseContext context;
    private final int id;

    public RemoteEntry(ParseContext context, int id) {
        this.context = context;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * This overloads get(Object) rather than overriding it, so only calls with a String argument
     * reach it. A stored value that is not a String throws ClassCastException.
     */
    public String get(String property) {
        return (String) super.get(property);
    }
}
