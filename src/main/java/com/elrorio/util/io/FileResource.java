/*
 * Names a file by path and opens a new stream on each call to open, so the file can be read more
 * than once. The caller closes each stream.
 */
package com.elrorio.util.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file to read, by its path.
 */
public class FileResource {
    private final String path;

    public FileResource(String path) {
        this.path = path;
    }

    public InputStream open() throws IOException {
        return new FileInputStream(path);
    }

    public String toString() {
        return path;
    }
}
