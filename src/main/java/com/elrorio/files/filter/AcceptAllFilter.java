/*
 * Supplies a FileFilter that keeps every name, even an empty one, without examining it.
 */
package com.elrorio.files.filter;

public class AcceptAllFilter implements FileFilter {
    public boolean accept(String name) {
        return true;
    }
}
