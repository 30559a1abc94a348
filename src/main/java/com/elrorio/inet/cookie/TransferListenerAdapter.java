package com.elrorio.inet.cookie;

public class TransferListenerAdapter
    implements TransferListener
{
    public TransferListenerAdapter()
    {
    }

    public void onStart(ConnectingEvent connectingevent)
    {
    }

    public void onFinish(DisconnectingEvent disconnectingevent)
    {
    }

    public void onError(ErrorEvent errorevent)
    {
    }

    public void onProgress(ProgressEvent progressevent)
    {
    }

    public void onStatus(StatusEvent statusevent)
    {
    }

    public void onAbort(AbortEvent abortevent)
    {
    }

    public void onConnect(CommandEvent commandevent)
    {
    }

    public void onTimeout(ResponseEvent responseevent)
    {
    }

    public void onLogin(ConnectedEvent connectedevent)
    {
    }

    public void onLogout(LogoutEvent logoutevent)
    {
    }

    public void onFile(FileEvent fileevent)
    {
    }

    public void onUpload(RenameEvent renameevent)
    {
    }

    public void onDownload(DeleteEvent2 deleteevent2)
    {
    }

    public void onDelete(DeleteEvent deleteevent)
    {
    }

    public void onStored(UploadEvent uploadevent)
    {
    }

    public void onList(ListEvent listevent)
    {
    }

    public void onChangeDirectory(ChangeDirectoryEvent changedirectoryevent)
    {
    }

    public void onRemoveDirectory(RemoveDirectoryEvent removedirectoryevent)
    {
    }
}
