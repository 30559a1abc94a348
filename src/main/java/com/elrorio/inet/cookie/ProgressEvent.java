package com.elrorio.inet.cookie;

/**
 * Fired when a file was downloaded.
 */
public class ProgressEvent extends TransferEvent {
    private final String path;
    private final String directory;
    private final long bytes;
    private final long millis;

    public ProgressEvent(Object source, String path, String directory, long bytes, long millis) {
        super(source);
        this.path = path;
        this.directory = directory;
        this.bytes = bytes;
        this.millis = millis;
    }

    public String getPath() {
        return path;
    }

    public String getDirectory() {
        return directory;
    }

    public long getBytes() {
        return bytes;
    }

    public long getMillis() {
        return millis;
    }

    public void dispatch(TransferListener listener) {
        listener.onProgress(this);
    }
}
