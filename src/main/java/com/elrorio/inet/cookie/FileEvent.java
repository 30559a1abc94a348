package com.elrorio.inet.cookie;

/**
 * Fired when a directory was made.
 */
public class FileEvent extends PathEvent {
    public FileEvent(Object source, String path, String directory) {
        super(source, path, directory);
    }

    public void dispatch(TransferListener listener) {
        listener.onFile(this);
    }
}
