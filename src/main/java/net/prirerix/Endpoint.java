package net.prirerix;

/**
 * An HTTP header: a name and a value.
 */
public class Endpoint {
    private final String name;
    private final String value;

    public Endpoint(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
