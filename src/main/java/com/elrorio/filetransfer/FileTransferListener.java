/*
 * The callback interface of a transfer client: each event class's dispatch calls exactly one of
 * these methods, so an implementation must provide all twelve, even as empty bodies.
 */
package com.elrorio.filetransfer;

/**
 * Receives the events that a transfer client fires, one method an event class.
 */
public interface FileTransferListener {
    void commandSent(FileTransferCommandEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void connected(FileTransferConnectedEvent event);

    void disconnected(FileTransferDisconnectedEvent event);

    void upload(FileTransferUploadEvent event);

    void progress(FileTransferProgressEvent event);

    void download(FileTransferDownloadEvent event);

    void createDir(FileTransferCreateDirEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    /**
     * Gets both paths of the rename: getText gives the old one, getNewPath the new one.
     */
    void renameFile(FileTransferRenameFileEvent event);

    void changeDir(FileTransferChangeDirEvent event);
}
