/*
 * Holds a package-wide static switch, false unless something sets it.
 */
package dom.factory;

/**
 * Switches of the element factory; left off.
 */
class FactoryFlags {
    static boolean bypassLookup;
}
