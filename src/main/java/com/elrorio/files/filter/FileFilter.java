/*
 * Declares the single test that a listing applies to each file name.
 */
package com.elrorio.files.filter;

/**
 * Decides whether a file name belongs to a listing.
 */
public interface FileFilter {
    boolean accept(String name);
}
