package com.elrorio.inet.cookie;

/**
 * Receives the events that an FTP client fires, one method an event class.
 */
public interface TransferListener {
    void onStart(ConnectingEvent event);

    void onFinish(DisconnectingEvent event);

    void onLogout(LogoutEvent event);

    void onConnect(CommandEvent event);

    void onTimeout(ResponseEvent event);

    void onStored(UploadEvent event);

    void onProgress(ProgressEvent event);

    void onStatus(StatusEvent event);

    void onFile(FileEvent event);

    void onUpload(RenameEvent event);

    void onDelete(DeleteEvent event);

    void onRemoveDirectory(RemoveDirectoryEvent event);

    void onChangeDirectory(ChangeDirectoryEvent event);

    void onList(ListEvent event);

    void onError(ErrorEvent event);

    void onAbort(AbortEvent event);

    void onLogin(ConnectedEvent event);

    void onDownload(DeleteEvent2 event);
}
