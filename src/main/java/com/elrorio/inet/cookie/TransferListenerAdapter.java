/*
 * Implements every TransferListener callback as an empty method, so a subclass can override only
 * the events it needs and ignore the rest. Each method takes the event type matching its name and
 * does nothing with it.
 */
package com.elrorio.inet.cookie;

public class TransferListenerAdapter
    implements TransferListener
{
    public TransferListenerAdapter()
    {
    }

    public void onStart(ConnectingEvent event)
    {
    }

    public void onFinish(DisconnectingEvent event)
    {
    }

    public void onError(ErrorEvent event)
    {
    }

    public void onProgress(ProgressEvent event)
    {
    }

    public void onStatus(StatusEvent event)
    {
    }

    public void onAbort(AbortEvent event)
    {
    }

    public void onCommand(CommandEvent event)
    {
    }

    public void onResponse(ResponseEvent event)
    {
    }

    public void onLogin(ConnectedEvent event)
    {
    }

    public void onLogout(LogoutEvent event)
    {
    }

    public void onMakeDirectory(MakeDirectoryEvent event)
    {
    }

    public void onRename(RenameEvent event)
    {
    }

    public void onDownload(DownloadEvent event)
    {
    }

    public void onDelete(DeleteEvent event)
    {
    }

    public void onUpload(UploadEvent event)
    {
    }

    public void onList(ListEvent event)
    {
    }

    public void onChangeDirectory(ChangeDirectoryEvent event)
    {
    }

    public void onRemoveDirectory(RemoveDirectoryEvent event)
    {
    }
}
