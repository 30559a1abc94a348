/*
 * Compares file names ignoring case, so Docs and docs compare equal (0).
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the folders of a folder by their names, case aside.
 */
public class DefaultTreeSorter implements Comparator<File> {
    public int compare(File a, File b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
