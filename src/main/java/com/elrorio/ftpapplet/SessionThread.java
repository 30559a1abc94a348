/*
 * Runs the start of a session on its own thread. The constructor copies host, local path and
 * remote path from the owner's parameters and site. run then either prepares a login or opens a
 * connection, sets the client's local directory, and prepares transfers. Last, it enters the
 * remote directory or waits on the task status, then calls finishSession.
 */
package com.elrorio.ftpapplet;

public class SessionThread extends java.lang.Thread {

  private ParameterLoader connection;
  private SessionController owner;
  private String host;
  private String remotePath;
  private String localPath;
  private SiteNode queue;

  private static final String key="";

  public SessionThread(SessionController owner) {
    this.owner = owner;
    this.queue = owner.getSite();
    this.connection = owner.getParameters();
    host = connection.getHost();
    remotePath = queue.getEncoding();
    localPath = connection.getLocalPath();
  }

  public void run() {
    // If the site has no server, directory or proxy, or the disabled flag is set, the session is
    // aborted before any connection step.
    if ((SessionController.disabled) || (this.queue.getServer()==null) || (this.queue.getDirectory()==null) || (this.queue.getProxy()==null)) {
      owner.abort();
      return;
    }
    if (!owner.isReady())
    {
      return;
    }
    // The host is compared with the class constant key, ignoring case, to choose the login path or
    // the connection path.
    if ((host!=null) && (host.equalsIgnoreCase(key)))
    {
      owner.prepareLogin();
      owner.setLoggingIn(true);
    }
    else {
      owner.openConnection();
      owner.setBusy(true);
    }
    if ((localPath!=null) && (localPath.length()>0))
    {
      try {
        owner.client.setLocalDir(new java.io.File(localPath));
      } catch(Exception ex) {
        ex.printStackTrace();
        owner.fail(ex);
      } finally {
        connection.setSecret(null);
        owner.applyParameters(connection);
      }
    }
    owner.prepareTransfer();
    if ((remotePath!=null) && (remotePath.length()>0))
    {
      owner.enterDirectory(remotePath);
    }
    else {
      // wait until the running task has finished
      TaskStatus status = owner.getTaskStatus();
      while (status.running);
    }
    owner.finishSession();
  }
}
