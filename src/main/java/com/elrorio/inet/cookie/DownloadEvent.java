/*
 * Download event with no data of its own; dispatch sends it to onDownload.
 */
package com.elrorio.inet.cookie;

/**
 * Fired for a download.
 */
public class DownloadEvent extends TransferEvent {
    public DownloadEvent(Object source) {
        super(source);
    }

    public void dispatch(TransferListener listener) {
        listener.onDownload(this);
    }
}
