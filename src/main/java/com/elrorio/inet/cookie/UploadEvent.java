/*
 * Upload notice carrying the path, directory, byte count and millis value; dispatch hands it to
 * the listener's onUpload method.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a file was uploaded.
 */
public class UploadEvent extends TransferredEvent {
    public UploadEvent(Object source, String path, String directory, long bytes, long millis) {
        super(source, path, directory, bytes, millis);
    }

    public void dispatch(TransferListener listener) {
        listener.onUpload(this);
    }
}
