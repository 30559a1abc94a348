/*
 * Holds a namespace and a local name as an immutable pair.
 */
package net.aldatix;

/**
 * A name in a namespace.
 */
public class Attribute {
    private final String namespace;
    private final String name;

    public Attribute(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
}
