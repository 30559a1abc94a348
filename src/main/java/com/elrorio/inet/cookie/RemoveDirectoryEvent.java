package com.elrorio.inet.cookie;

/**
 * Fired when a directory was removed.
 */
public class RemoveDirectoryEvent extends TransferEvent {
    private final String path;
    private final String directory;

    public RemoveDirectoryEvent(Object source, String path, String directory) {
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

    public void dispatch(TransferListener listener) {
        listener.onRemoveDirectory(this);
    }
}
