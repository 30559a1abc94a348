/*
 * Both attribute queries declare IOException so an implementation can ask the server.
 */
package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A file on a remote file system.
 */
public interface RemoteFile {
    String getPath();

    String getName();

    boolean isDirectory() throws IOException;

    long length() throws IOException;
}
