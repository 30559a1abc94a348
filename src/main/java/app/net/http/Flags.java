/*
 * Holds one package-private static int, which starts at 0 until code in this package sets it.
 */
package app.net.http;

/**
 * Switches of the HTTP view; left off.
 */
class Flags {
    static int mode;
}
