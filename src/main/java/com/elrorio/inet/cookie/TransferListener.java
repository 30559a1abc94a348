/*
 * Callback interface for FTP client events: each event class's dispatch calls one of these methods
 * with itself, so an implementer must provide all eighteen, even as empty bodies. The event class
 * chooses the method; for example ProgressEvent reaches onProgress and LogoutEvent reaches
 * onLogout.
 */
package com.elrorio.inet.cookie;

/**
 * Receives the events that an FTP client fires, one method an event class.
 */
public interface TransferListener {
    void onStart(ConnectingEvent event);

    void onFinish(DisconnectingEvent event);

    void onLogout(LogoutEvent event);

    void onCommand(CommandEvent event);

    void onResponse(ResponseEvent event);

    void onUpload(UploadEvent event);

    void onProgress(ProgressEvent event);

    void onStatus(StatusEvent event);

    void onMakeDirectory(MakeDirectoryEvent event);

    void onRename(RenameEvent event);

    void onDelete(DeleteEvent event);

    void onRemoveDirectory(RemoveDirectoryEvent event);

    void onChangeDirectory(ChangeDirectoryEvent event);

    void onList(ListEvent event);

    void onError(ErrorEvent event);

    void onAbort(AbortEvent event);

    void onLogin(ConnectedEvent event);

    void onDownload(DownloadEvent event);
}
