package net.aldatix;

/**
 * Handles one element of a parsed response document.
 */
public interface ElementHandler {
}
