/*
 * Event for a directory that was made, carrying a path and a directory through PathEvent; dispatch
 * calls onMakeDirectory.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a directory was made.
 */
public class MakeDirectoryEvent extends PathEvent {
    public MakeDirectoryEvent(Object source, String path, String directory) {
        super(source, path, directory);
    }

    public void dispatch(TransferListener listener) {
        listener.onMakeDirectory(this);
    }
}
