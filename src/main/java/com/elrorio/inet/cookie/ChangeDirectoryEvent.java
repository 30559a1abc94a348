/*
 * Carries the new working directory to listeners; dispatch calls onChangeDirectory, and the
 * directory is fixed at construction, so every listener sees the same value.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when the working directory changed.
 */
public class ChangeDirectoryEvent extends TransferEvent {
    private final String directory;

    public ChangeDirectoryEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public void dispatch(TransferListener listener) {
        listener.onChangeDirectory(this);
    }
}
