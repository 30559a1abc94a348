/*
 * Progress event for one file transfer: the name, the path, a direction code and three counts, all
 * stored as given with no check that they agree; dispatch calls onStatus.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when a transfer made progress; direction 0 is upload, 1 download.
 */
public class StatusEvent extends TransferEvent {
    private final String fileName;
    private final String filePath;
    /**
     * Only 0 and 1 are described; other values are stored unchanged.
     */
    private final int direction;
    /**
     * bytes, chunk and total are stored as given, so how they relate is set by whoever fires the
     * event.
     */
    private final long bytes;
    private final long chunk;
    private final long total;

    public StatusEvent(Object source, String fileName, String filePath, int direction, long bytes, long chunk, long total) {
        super(source);
        this.fileName = fileName;
        this.filePath = filePath;
        this.direction = direction;
        this.bytes = bytes;
        this.chunk = chunk;
        this.total = total;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDirection() {
        return direction;
    }

    public long getBytes() {
        return bytes;
    }

    public long getChunk() {
        return chunk;
    }

    public long getTotal() {
        return total;
    }

    public void dispatch(TransferListener listener) {
        listener.onStatus(this);
    }
}
