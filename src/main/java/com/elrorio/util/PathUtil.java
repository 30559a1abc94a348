/*
 * Finds the folder of a file relative to a base folder by climbing from the file's parent until
 * the base path is reached.
 */
package com.elrorio.util;

import java.io.File;

/**
 * Path helpers for uploads that mirror a local folder tree.
 */
public final class PathUtil {
    private PathUtil() {
    }

    // The folder of f relative to base, '/'-separated: "" when f lies directly in base,
    // null when it does not lie below base.
    public static String relativePath(File base, File f) {
        String root = base.getAbsolutePath();
        File parent = f.getAbsoluteFile().getParentFile();
        String relative = "";
        // Example: base /a and file /a/b/c/x.txt start at /a/b/c, build c, then b/c, and stop at
        // /a. The parent comes from an absolute file, so it is compared with the base's absolute
        // path. Reaching the filesystem root instead gives null, as does f being base itself.
        while (parent != null && !parent.getPath().equals(root)) {
            relative = relative.length() == 0 ? parent.getName() : parent.getName() + "/" + relative;
            parent = parent.getParentFile();
        }
        return parent == null ? null : relative;
    }
}
