/*
 * Abstract base for a completed transfer, storing the path, its directory, the byte count and the
 * elapsed milliseconds unchanged; subclasses pick the listener method.
 */
package com.elrorio.inet.cookie;

/**
 * The base of a finished transfer: the path, its directory, the bytes and the milliseconds it took.
 */
public abstract class TransferredEvent extends TransferEvent {
    private final String path;
    private final String directory;
    private final long bytes;
    /**
     * With bytes this gives a rate of bytes * 1000 / millis; for example 2,000,000 bytes in 4,000
     * ms is 500,000 bytes per second, and a millis of 0 needs a guard before dividing.
     */
    private final long millis;

    protected TransferredEvent(Object source, String path, String directory, long bytes, long millis) {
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
}
