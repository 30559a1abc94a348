/*
 * An event whose text is the new remote folder path; dispatch routes it to the listener's
 * changeDir method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the remote folder changed to the path.
 */
public class FileTransferChangeDirEvent extends FileTransferEvent {
    public FileTransferChangeDirEvent(Object source, String path) {
        super(source, path);
    }

    public void dispatch(FileTransferListener listener) {
        listener.changeDir(this);
    }
}
