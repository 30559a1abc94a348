package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class UploadWorker extends Thread implements FileTransferListener
{
  final UploadThread owner;
  private com.elrorio.filetransfer.FileTransfer transfer = null;
  private Vector files = null;
  private boolean active = false;
  private UploadThread session = null;
  private boolean enabled = true;
  private File currentFile = null;
  private Vector excludes = null;
  private Vector processedNames = null;
  private int batchCount = 0;

  Hashtable totalBytes = new Hashtable();
  private static final String[] strings;
  static
  {
      String[] jp = new String[10];
      char[] chars = "".toCharArray();
      int arg;
      int i;
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[0] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[1] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[2] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[3] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[4] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[5] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[6] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[7] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[8] = new String(chars).intern();
      chars = "".toCharArray();
      for (i = 0; i < chars.length; i++) {
          switch (i % 5) {
          case 0:
              arg = 23; break;
          case 1:
              arg = 124; break;
          case 2:
              arg = 93; break;
          case 3:
              arg = 118; break;
          default:
              arg = 31;
          }
          chars[i] = ((char)(chars[i] ^ arg));
      }
      jp[9] = new String(chars).intern();
      strings = jp; }
  Hashtable transferredBytes = new Hashtable();

  public UploadWorker(UploadThread paramTransferWorker, UploadThread paramTransferWorker1, Vector paramVector1, Vector paramVector2)
  {
    this.owner = paramTransferWorker; this.session = paramTransferWorker1;
    this.files = paramVector1; this.excludes = paramVector2;
    this.processedNames = new Vector();
    SiteNode localSiteNode = UploadThread.getWindow(this.session).getSite();
    if (UploadThread.getWindow(this.session).isTraceEnabled())
    {
      TransferFactory.setDebug(UploadThread.getWindow(this.session).isTraceEnabled());
    }
    if (UploadThread.getWindow(this.session).isDebugEnabled())
    {
      TransferFactory.setLogging(true);
    }
    try
    {
      this.transfer = TransferFactory.createTransfer(localSiteNode);
      this.transfer.setProgressEvents(true);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw new IllegalStateException(localException.getMessage(), localException);
    }

    this.transfer.addFileTransferListener(this);
    this.transfer.setTimeout(UploadThread.getWindow(this.session).getSettings().getTransferSetting());
    this.transfer.setHost(localSiteNode.getServer());
    this.transfer.setUser(localSiteNode.getDirectory());
    this.transfer.setPassword(localSiteNode.getProxy());
    this.transfer.setPassive(localSiteNode.getPort());
    this.transfer.setPort(localSiteNode.getPort());
    String str1 = UploadThread.getWindow(this.session).getLineEndingMode();
    if (localSiteNode.getName().startsWith(strings[8]))
    {
      if (!str1.equals(""))
      {
        if (str1.equalsIgnoreCase(strings[7]))
        {
          ((SftpTransfer)this.transfer).setLineEnding("\n");
        }
        else if (str1.equalsIgnoreCase(strings[6]))
        {
          ((SftpTransfer)this.transfer).setLineEnding(strings[0]);
        }
        else if (str1.equalsIgnoreCase(strings[1]))
        {
          ((SftpTransfer)this.transfer).setLineEnding("\r");
        }
      }
    }

    if (UploadThread.getWindow(this.session).getTimeout() != 0)
    {
      this.transfer.setTimeout((long) UploadThread.getWindow(this.session).getTimeout());
    }

    if (localSiteNode.isAuthenticated())
    {
      this.transfer.setProxy(localSiteNode.getUsername(), localSiteNode.getProxyPort());
      this.transfer.setProxyLogin(localSiteNode.getProxyUsername(), localSiteNode.getPrivateKey());
      this.transfer.setProxyType(localSiteNode.getProxyType());
    }

    String str2 = localSiteNode.getName();
    boolean bool = str2 != null ? str2.toLowerCase().startsWith(strings[4]) : false;
    if (UploadThread.getWindow(this.session).isSecureDataEnabled() && bool)
    {
      if ((this.transfer instanceof FtpTransfer))
      {
        ((FtpTransfer)this.transfer).setExtendedAddresses(true);
      }
      else if ((this.transfer instanceof FtpsTransfer))
      {
        ((FtpsTransfer)this.transfer).setExtendedAddresses(true);
      }
    }

    if (UploadThread.getWindow(this.session).getEncoding() != null)
      this.transfer.setEncoding(UploadThread.getWindow(this.session).getEncoding());
    String str3;
    try
    {
      this.transfer.connect();
      this.transfer.setAutoMode(false);
      str3 = UploadThread.getWindow(this.session).getSetting(strings[9]);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      this.active = false;
      this.session.cancel();
      return;
    }

    try
    {
      if (str3 != null)
      {
        if (str3.trim().equals(strings[3]))
          this.transfer.setTextMode();
        else if (str3.trim().equals(strings[2]))
          this.transfer.setBinaryMode();
      }
      this.active = true;

      if (this.active)
      {
        String str4 = UploadThread.getWindow(this.session).getAccountName();

        if ((str4 != null) && (str4.length() > 0))
        {
          boolean bool1 = UploadThread.getWindow(this.session).getSettings().getProtocolName().equalsIgnoreCase(strings[5]);
          if (bool1)
          {
            ((FtpsTransfer)this.transfer).setAccount(str4);
          }
          else
          {
            bool1 = UploadThread.getWindow(this.session).getSettings().getProtocolName().equalsIgnoreCase(strings[4]);

            if (bool1)
            {
              ((FtpTransfer)this.transfer).setAccount(str4);
            }
          }
        }

        if (UploadThread.getWindow(this.session).getSettings().getProtocolName().equalsIgnoreCase(strings[5]))
        {
          if (UploadThread.getWindow(this.session).getSettings().isCertificateEnabled())
          {
            ((FtpsTransfer)this.transfer).setKeyAlias(UploadThread.getWindow(this.session).getSettings().getCertificate());

            ((FtpsTransfer)this.transfer).useClientKey();
          }
        }

      }

      this.transfer.changeDir(UploadThread.getWindow(owner).getRemoteDirectory());
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
      this.active = false;
      this.session.cancel();
    }
  }

  private synchronized void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public synchronized void markProcessed(String paramString)
  {
    boolean bool;
    if (this.currentFile != null)
    {
      // the file being transferred right now is aborted
      if (this.currentFile.getName().equals(paramString))
        this.transfer.stop();
      bool = this.processedNames.contains(paramString);
    }
    else
      bool = this.processedNames.contains(paramString);
    if (!bool)
      this.processedNames.add(paramString);
  }

  private boolean shouldProcess()
  {
    boolean bool = true;
    if (this.session.isPaused())
      return bool;
    if (UploadThread.hasListedName(this.session, this.currentFile, this.excludes)) {
      int i = UploadThread.confirmOverwriteOf(this.session, this.currentFile);
      if (i == 1)
      {
        bool = false;
      }
      else if (i == 2)
      {
        this.session.setPaused(true);
      }
    }
    return bool;
  }

  @Override
  public void run()
  {
    for (int i = 0; i < this.files.size(); i++)
    {
      this.transferredBytes.clear();
      this.totalBytes.clear();
      this.currentFile = ((File)this.files.get(i));
      if (this.processedNames.contains(this.currentFile.getName()))
        continue;
      this.transfer.clearStop();
      if (!shouldProcess())
        continue;
      try
      {
        if (UploadThread.getStartOffset(this.session) > 0L)
        {
          if (!this.currentFile.isDirectory())
          {
            this.transfer.upload(this.currentFile, UploadThread.getStartOffset(this.session));
            continue;
          }
        }
        if (this.currentFile.isDirectory())
        {
          if (UploadThread.getWindow(this.session).isDirectoryUploadEnabled())
          {
            this.batchCount = this.session.getPendingCount();
            if (this.batchCount > 1)
            {
              this.session.removePending(this.batchCount);
              this.transfer.uploadDir(this.currentFile, UploadThread.getWindow(this.session).isCreateDirs(), UploadThread.getWindow(this.session).isSkipExisting(), UploadThread.getWindow(this.session).getUploadFilter(), this.batchCount);

              this.session.addPending(this.batchCount);
              continue;
            }
            this.transfer.uploadDir(this.currentFile, UploadThread.getWindow(this.session).isCreateDirs(), UploadThread.getWindow(this.session).isSkipExisting(), UploadThread.getWindow(this.session).getUploadFilter());
            continue;
          }

          UploadThread.showFileErrorOf(this.owner, this.currentFile);
          continue;
        }
        if (com.elrorio.files.StringUtil.isNotEmpty(UploadThread.getWindow(this.session).getUploadFilter()))
        {
          if (this.currentFile.isFile())
          {
            this.transfer.uploadMatching(UploadThread.getWindow(this.session).getUploadFilter(), this.currentFile);
            continue;
          }
        }
        if (this.currentFile.isFile())
        {
          this.transfer.upload(this.currentFile);

          if (UploadThread.isMoveFiles(this.session))
            this.currentFile.delete();
        }
      }
      catch (Exception localException)
      {
        UploadThread.getWindow(this.session).logError(localException.getMessage());
        this.session.cancel();
      }
    }
    try
    {
      this.transfer.stop();
      this.transfer.disconnect();
    }
    catch (Exception localException1)
    {
      // shutdown errors are ignored; cleanup runs in finally
    }
    finally
    {
      this.active = false;
      setEnabled(false);
      this.session.addPending(1);
    }
  }

  public void upload(FileTransferUploadEvent paramFileTransferUploadEvent)
  {
  }

  public void renameFile(FileTransferRenameFileEvent paramFileTransferRenameFileEvent)
  {
  }

  public void deleteDir(FileTransferDeleteDirEvent paramFileTransferDeleteDirEvent)
  {
  }

  public void responseReceived(FileTransferResponseEvent paramFileTransferResponseEvent)
  {
  }

  public void disconnected(FileTransferDisconnectedEvent paramFileTransferDisconnectedEvent)
  {
  }

  public void commandSent(FileTransferCommandEvent paramFileTransferCommandEvent)
  {
  }

  public void changeDir(FileTransferChangeDirEvent paramFileTransferChangeDirEvent)
  {
  }

  public void createDir(FileTransferCreateDirEvent paramFileTransferCreateDirEvent)
  {
  }

  public void deleteFile(FileTransferDeleteFileEvent paramFileTransferDeleteFileEvent)
  {
  }

  public void connected(FileTransferConnectedEvent paramFileTransferConnectedEvent)
  {
  }

  public void download(FileTransferDownloadEvent paramFileTransferDownloadEvent)
  {
  }

  public synchronized void progress(FileTransferProgressEvent paramFileTransferProgressEvent)
  {
    if (this.currentFile.isDirectory())
    {
      long l1 = 0L;
      long l2 = 0L;

      String str = paramFileTransferProgressEvent.getAbsolutePath() + "" + paramFileTransferProgressEvent.getFilename();
      if (!this.totalBytes.containsKey(str))
      {
        this.totalBytes.put(str, new Long(paramFileTransferProgressEvent.getTotalBytes()));
        this.transferredBytes.put(str, new Long(paramFileTransferProgressEvent.getBytes()));
      }
      else {
        this.transferredBytes.put(str, new Long(paramFileTransferProgressEvent.getBytes()));
      }
      Object[] localObject = this.totalBytes.values().toArray();
      for (int i = 0; i < localObject.length; i++) l1 += ((Long)localObject[i]).longValue();
      localObject = this.transferredBytes.values().toArray();
      for (int j = 0; j < localObject.length; j++) l2 += ((Long)localObject[j]).longValue();

      // aggregate progress over every file of the directory being uploaded
      FileTransferProgressEvent localFileTransferProgressEvent = new FileTransferProgressEvent(paramFileTransferProgressEvent.getSource(), paramFileTransferProgressEvent.getFilename(), paramFileTransferProgressEvent.getAbsolutePath(), paramFileTransferProgressEvent.getMode(), l2, l2, l1);

      UploadThread.getWindow(this.session).getProgressPanel().updateFileProgress(localFileTransferProgressEvent, this.currentFile, UploadThread.getStartOffset(this.session), this.totalBytes.keySet().size());
    }
    else if (this.currentFile.isFile())
    {
      UploadThread.getWindow(this.session).getProgressPanel().updateFileProgress(paramFileTransferProgressEvent, this.currentFile, UploadThread.getStartOffset(this.session), 0);
    }
  }
}
