/*
 * A stack of element names, pushed and popped by PathHandler as elements open and close, which
 * matches compares against patterns from its last name backwards.
 */
package xmlparse;

import java.util.Vector;

/**
 * The local names from the document element down to the current element.
 */
public class ElementPath {
    private final Vector names = new Vector();

    void push(String name) {
        names.addElement(name);
    }

    void pop() {
        // Throws ArrayIndexOutOfBoundsException if nothing was pushed.
        names.removeElementAt(names.size() - 1);
    }

    /** Whether the path ends with the '/'-separated names of the pattern; "/a/b" must match whole. */
    public boolean matches(String pattern) {
        boolean whole = pattern.startsWith("/");
        String[] parts = (whole ? pattern.substring(1) : pattern).split("/");
        // offset is where the pattern's first part lines up: path /a/b/c with "b/c" gives 1 and
        // matches, while "/b/c" fails because a whole pattern needs offset 0.
        int offset = names.size() - parts.length;
        if (offset < 0 || (whole && offset != 0)) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals(names.elementAt(offset + i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // An empty path gives "/".
        return "/" + String.join("/", names);
    }
}
