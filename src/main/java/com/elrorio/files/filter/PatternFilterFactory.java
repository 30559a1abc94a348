/*
 * Wraps a wildcard spec in a FileFilter whose accept passes the captured spec and each name to
 * FileWalker.matchPattern. Nothing is parsed when the filter is created, so a bad spec shows only
 * once names are tested.
 */
package com.elrorio.files.filter;

import com.elrorio.files.FileWalker;

/**
 * Filters names by a '|'-separated list of '?'/'*' wildcard patterns,
 * the syntax of {@link FileWalker#matchPattern}.
 */
public class PatternFilterFactory implements FilterFactory {
    public FileFilter create(final String spec) {
        return new FileFilter() {
            public boolean accept(String name) {
                return FileWalker.matchPattern(spec, name);
            }
        };
    }
}
