/*
 * Event for a rename, holding the old name, the new name and a directory, all stored as given;
 * dispatch calls onRename.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a file was renamed.
 */
public class RenameEvent extends TransferEvent {
    private final String from;
    private final String to;
    private final String directory;

    public RenameEvent(Object source, String from, String to, String directory) {
        super(source);
        this.from = from;
        this.to = to;
        this.directory = directory;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getDirectory() {
        return directory;
    }

    public void dispatch(TransferListener listener) {
        listener.onRename(this);
    }
}
