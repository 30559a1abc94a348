/*
 * Extension point for unit names that Length cannot map itself; registered resolvers are asked
 * newest first until one answers.
 */
package style.units;

/**
 * Resolves lengths in units that Length does not know. A resolver returns -8.765431E07F
 * for a unit that it does not know either; it is also asked with null contexts, when a length is
 * made, whether it knows a unit name.
 */
public interface CustomResolver {
    /**
     * Called once with reference 0 and null contexts when a length is built, to test the name, and
     * again at resolve time with real contexts.
     */
    float resolve(float value, String unitName, boolean horizontal, float reference, LayoutContext layout,
            MeasureContext measure);
}
