/*
 * An event whose text is the removed folder's path; dispatch calls the listener's deleteDir
 * method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote folder was removed.
 */
public class FileTransferDeleteDirEvent extends FileTransferEvent {
    public FileTransferDeleteDirEvent(Object source, String path) {
        super(source, path);
    }

    public void dispatch(FileTransferListener listener) {
        listener.deleteDir(this);
    }
}
