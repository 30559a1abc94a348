/*
 * Splits on a literal delimiter without regular expressions, scanning with indexOf and optionally
 * dropping empty pieces.
 */
package com.elrorio.files;

import java.util.Vector;

/**
 * Splits a string at each occurrence of a literal delimiter.
 */
public final class StringSplitter {
    private StringSplitter() {
    }

    // An empty delimiter splits nothing: the whole string is one piece.
    public static String[] split(String s, String delimiter, boolean keepEmpty) {
        Vector pieces = new Vector();
        int start = 0;
        if (delimiter.length() > 0) {
            // Each search resumes just past the previous delimiter, so matches never overlap:
            // "a,,b" split on "," finds indexes 1 and 2 and yields "a", "" and "b".
            for (int i = s.indexOf(delimiter); i >= 0; i = s.indexOf(delimiter, start)) {
                addPiece(pieces, s.substring(start, i), keepEmpty);
                start = i + delimiter.length();
            }
        }
        // The tail after the last delimiter is always offered, so "a," gives ["a"] without
        // keepEmpty and ["a", ""] with it.
        addPiece(pieces, s.substring(start), keepEmpty);
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    private static void addPiece(Vector pieces, String piece, boolean keepEmpty) {
        if (keepEmpty || piece.length() > 0) {
            pieces.addElement(piece);
        }
    }
}
