/*
 * Abstract event base for an operation on one path, holding the path and a directory exactly as
 * given; subclasses choose the listener method in dispatch.
 */
package com.elrorio.inet.cookie;

/**
 * The base of an event about a path in a directory.
 */
public abstract class PathEvent extends TransferEvent {
    private final String path;
    private final String directory;

    protected PathEvent(Object source, String path, String directory) {
        super(source);
        this.path = path;
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public String getDirectory() {
        return directory;
    }
}
