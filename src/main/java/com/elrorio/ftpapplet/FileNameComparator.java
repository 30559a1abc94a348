/*
 * Compares two File objects by path, ignoring case, so the roots sort alphabetically. Passing
 * anything that is not a File throws ClassCastException.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the roots of the folder picker by their paths, case aside.
 */
class FileNameComparator implements Comparator {
    final FileBrowserDialog dialog;

    FileNameComparator(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public int compare(Object a, Object b) {
        return ((File) a).getPath().compareToIgnoreCase(((File) b).getPath());
    }
}
