/*
 * Holds a package-wide static switch, false unless something sets it.
 */
package net.aldatix;

/**
 * Switches of the remote files; left off.
 */
class Flags {
    static boolean flag;
}
