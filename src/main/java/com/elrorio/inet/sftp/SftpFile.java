/*
 * Binds a path to the client that serves it and caches its attributes: set from a listing, or
 * fetched once by STAT on first need, after which isDirectory and length answer without a round
 * trip. The cache is never refreshed, so later changes on the server are not seen.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import java.io.IOException;

/**
 * A file on an SFTP server, with the attributes that a listing gave it, if any.
 */
public class SftpFile implements RemoteFile {
    private final String path;
    private final SftpClient fileSystem;
    private SftpFileAttributes attributes;

    public SftpFile(String path, SftpClient fileSystem) {
        this.path = path;
        this.fileSystem = fileSystem;
    }

    public SftpFile(SftpFile dir, String name, SftpClient fileSystem) {
        // Joins with exactly one slash: dir "/" and name "a" give "/a", while dir "/home" and name
        // "a" give "/home/a".
        this(dir.getPath().endsWith("/") ? dir.getPath() + name : dir.getPath() + "/" + name, fileSystem);
    }

    public SftpFile(SftpFile dir, String name, SftpFileAttributes attributes, SftpClient fileSystem) {
        this(dir, name, fileSystem);
        this.attributes = attributes;
    }

    public SftpClient getFileSystem() {
        return fileSystem;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // The text after the last slash; a path with no slash gives -1 + 1 = 0, so the whole path
        // is the name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The attributes from the listing, or else from a STAT now. */
    public SftpFileAttributes getAttributes() throws IOException {
        if (attributes == null) {
            attributes = fileSystem.stat(path);
        }
        return attributes;
    }

    public boolean isDirectory() throws IOException {
        return getAttributes().isDirectory();
    }

    public long length() throws IOException {
        return getAttributes().getSize();
    }

    @Override
    public String toString() {
        return path;
    }
}
