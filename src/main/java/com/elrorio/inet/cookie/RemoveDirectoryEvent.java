/*
 * Event for a directory that was removed, carrying a path and a directory through PathEvent;
 * dispatch calls onRemoveDirectory.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a directory was removed.
 */
public class RemoveDirectoryEvent extends PathEvent {
    public RemoveDirectoryEvent(Object source, String path, String directory) {
        super(source, path, directory);
    }

    public void dispatch(TransferListener listener) {
        listener.onRemoveDirectory(this);
    }
}
