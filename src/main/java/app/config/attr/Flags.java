/*
 * Holds one package-private static boolean, which starts false as Java defaults static fields.
 */
package app.config.attr;

/**
 * Switches of the request bodies; left off.
 */
class Flags {
    static boolean flowFlag;
}
