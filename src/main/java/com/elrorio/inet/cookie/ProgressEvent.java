/*
 * Event for a finished download with its path, directory, byte count and elapsed milliseconds;
 * dispatch routes it to onProgress.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a file was downloaded.
 */
public class ProgressEvent extends TransferredEvent {
    public ProgressEvent(Object source, String path, String directory, long bytes, long millis) {
        super(source, path, directory, bytes, millis);
    }

    public void dispatch(TransferListener listener) {
        listener.onProgress(this);
    }
}
