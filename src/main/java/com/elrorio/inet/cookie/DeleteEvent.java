/*
 * Path event for a deleted file; dispatch sends it to onDelete, with the path and directory given
 * at construction.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a file was deleted.
 */
public class DeleteEvent extends PathEvent {
    public DeleteEvent(Object source, String path, String directory) {
        super(source, path, directory);
    }

    public void dispatch(TransferListener listener) {
        listener.onDelete(this);
    }
}
