/*
 * An event whose text is the path of the new remote folder; dispatch calls the listener's
 * createDir method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote folder was made.
 */
public class FileTransferCreateDirEvent extends FileTransferEvent {
    public FileTransferCreateDirEvent(Object source, String path) {
        super(source, path);
    }

    public void dispatch(FileTransferListener listener) {
        listener.createDir(this);
    }
}
