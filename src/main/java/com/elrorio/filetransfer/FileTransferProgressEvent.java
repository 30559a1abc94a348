/*
 * A progress snapshot: the file name goes into the shared event text, and the folder, mode and
 * byte counts sit in final fields that the listener's progress method reads through the getters.
 */
package com.elrorio.filetransfer;

/**
 * Fired while a file is transferred: its name, the folder it is in, the mode (0 upload,
 * 1 download), the bytes done and the bytes in all. The bytes of the last step are not kept.
 */
public class FileTransferProgressEvent extends FileTransferEvent {
    private final String absolutePath;
    private final int mode;
    private final long bytes;
    private final long totalBytes;

    public FileTransferProgressEvent(Object source, String filename, String absolutePath, int mode, long bytes,
            long chunk, long totalBytes) {
        super(source, filename);
        this.absolutePath = absolutePath;
        this.mode = mode;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    /**
     * The same value as getText, under a name that fits this event.
     */
    public String getFilename() {
        return getText();
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Divided by getTotalBytes it gives the share done: 512 of 2048 is 25 percent.
     */
    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void dispatch(FileTransferListener listener) {
        listener.progress(this);
    }
}
