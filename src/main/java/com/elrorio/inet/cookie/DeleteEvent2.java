package com.elrorio.inet.cookie;

/**
 * Fired when a download was removed.
 */
public class DeleteEvent2 extends TransferEvent {
    public DeleteEvent2(Object source) {
        super(source);
    }

    public void dispatch(TransferListener listener) {
        listener.onDownload(this);
    }
}
