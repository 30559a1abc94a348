/*
 * Looks up one element of an int[] stored in a resource map, giving null instead of failing.
 */
package style.units;

import java.util.Map;

/**
 * Reads integer values from the resources of a layout context.
 */
final class ResourceLookup {
    private ResourceLookup() {
    }

    /** The value at index of the int[] under key, or null. */
    static Integer getInteger(Map resources, String key, int index) {
        Object values = resources == null ? null : resources.get(key);
        // A missing map, a missing key, a value that is not an int[] or an index past the end all
        // give null; a negative index is not checked and throws ArrayIndexOutOfBoundsException.
        if (values instanceof int[] && index < ((int[]) values).length) {
            return Integer.valueOf(((int[]) values)[index]);
        }
        return null;
    }
}
