package net.aldatix;

/**
 * The state of one parse of a response document, handed to each element handler.
 */
public class ParseContext {
}
