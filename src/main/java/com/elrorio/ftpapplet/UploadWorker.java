/*
 * A thread that uploads one group of local files over its own connection. The constructor builds a
 * FileTransfer from the window's current site and settings, connects, and changes to the window's
 * remote folder. run then walks the group, asking before it overwrites a name found in the remote
 * listing, and disconnects at the end. The worker sends progress to the window's progress panel.
 * It works with the UploadThread that made it through that thread's pending counter, pause flag
 * and cancel, and through isEnabled, which that thread polls to learn when this worker has ended.
 */
package com.elrorio.ftpapplet;

import com.elrorio.files.StringUtil;
import com.elrorio.filetransfer.FileTransfer;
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
  /**
   * UploadThread passes itself as both owner and session. owner is used for the remote folder and
   * the folder error message; session is used for everything else.
   */
  final UploadThread owner;
  private FileTransfer transfer = null;
  private Vector files = null;
  /**
   * Set to true after a successful connect, and to false on any setup failure or when run ends.
   */
  private boolean active = false;
  private UploadThread session = null;
  /**
   * Starts true and is cleared only in run's finally. UploadThread polls isEnabled every 100 ms to
   * wait for its workers.
   */
  private boolean enabled = true;
  /**
   * The file that run is working on. markProcessed reads it to stop the upload in progress, and
   * progress reads it to tell a folder upload from a file upload.
   */
  private File currentFile = null;
  /**
   * The remote listing passed in by UploadThread. A local file whose name appears in it triggers
   * the overwrite question.
   */
  private Vector excludes = null;
  /**
   * Names marked by markProcessed; run skips any file whose name is in here.
   */
  private Vector processedNames = null;
  /**
   * The pending count taken over by the last folder upload that saw more than one pending.
   */
  private int batchCount = 0;

  /**
   * Per-file byte totals of the current folder upload, keyed by path plus file name. Cleared
   * before each file of the group.
   */
  Hashtable totalBytes = new Hashtable();
  private static final String[] strings;
  /**
   * Fills strings with ten values; the code uses them only as comparison values and as a setting
   * name.
   */
  static
  {
      String[] jp = new String[10];
      char[] chars = "".toCharArray();
      int arg;
      int i;
      // Each character is XORed with one of five constants chosen by its index modulo 5, so the
      // key repeats every five characters.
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
      // The array is assigned to the static field only after all ten entries are built.
      strings = jp; }
  /**
   * The latest count of bytes sent for each file, using the same keys as totalBytes; progress sums
   * it.
   */
  Hashtable transferredBytes = new Hashtable();

  public UploadWorker(UploadThread owner, UploadThread session, Vector files, Vector excludes)
  {
    this.owner = owner; this.session = session;
    this.files = files; this.excludes = excludes;
    this.processedNames = new Vector();
    // The site and every setting below are read from the window when the worker is built, not when
    // run starts.
    SiteNode site = UploadThread.getWindow(this.session).getSite();
    // Trace on the window turns on the factory's debug flag, and debug turns on its logging flag.
    // These are static and stay set for every transfer made later, and the factory ORs them into
    // the transfer's logging.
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
      // A failure to build the client is rethrown unchecked. It reaches the UploadThread that is
      // constructing this worker, whose catch reports it and cancels the upload.
      this.transfer = TransferFactory.createTransfer(site);
      // Progress events are needed so that progress below receives byte counts.
      this.transfer.setProgressEvents(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new IllegalStateException(e.getMessage(), e);
    }

    // The worker listens to its own client; of the callbacks, only progress does anything.
    this.transfer.addFileTransferListener(this);
    // The timeout first comes from the transfer setting; a non-zero window timeout replaces it
    // below.
    this.transfer.setTimeout(UploadThread.getWindow(this.session).getSettings().getTransferSetting());
    this.transfer.setHost(site.getServer());
    this.transfer.setUser(site.getDirectory());
    this.transfer.setPassword(site.getProxy());
    this.transfer.setPassive(site.getPort());
    this.transfer.setPort(site.getPort());
    String lineEnding = UploadThread.getWindow(this.session).getLineEndingMode();
    // Line endings are set only for site names that start with strings[8], and the client is then
    // used as an SftpTransfer.
    if (site.getName().startsWith(strings[8]))
    {
      // A blank mode leaves the client's line ending as it is. Otherwise the mode is matched,
      // ignoring case, against three values, and a mode that matches none changes nothing.
      if (!lineEnding.equals(""))
      {
        if (lineEnding.equalsIgnoreCase(strings[7]))
        {
          ((SftpTransfer)this.transfer).setLineEnding("\n");
        }
        else if (lineEnding.equalsIgnoreCase(strings[6]))
        {
          ((SftpTransfer)this.transfer).setLineEnding(strings[0]);
        }
        else if (lineEnding.equalsIgnoreCase(strings[1]))
        {
          ((SftpTransfer)this.transfer).setLineEnding("\r");
        }
      }
    }

    // Zero keeps the timeout from the transfer setting.
    if (UploadThread.getWindow(this.session).getTimeout() != 0)
    {
      this.transfer.setTimeout((long) UploadThread.getWindow(this.session).getTimeout());
    }

    // Proxy host, login and type are applied only to sites for which isAuthenticated is true.
    if (site.isAuthenticated())
    {
      this.transfer.setProxy(site.getUsername(), site.getProxyPort());
      this.transfer.setProxyLogin(site.getProxyUsername(), site.getPrivateKey());
      this.transfer.setProxyType(site.getProxyType());
    }

    String siteName = site.getName();
    // A null site name counts as no match. The name is lower-cased before the prefix test against
    // strings[4].
    boolean ftpSite = siteName != null ? siteName.toLowerCase().startsWith(strings[4]) : false;
    // Extended addresses are turned on only when the window enables secure data and the name test
    // passes. This applies to either FTP client type; an SFTP client is left unchanged.
    if (UploadThread.getWindow(this.session).isSecureDataEnabled() && ftpSite)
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

    // With no window encoding, the client keeps its own.
    if (UploadThread.getWindow(this.session).getEncoding() != null)
      this.transfer.setEncoding(UploadThread.getWindow(this.session).getEncoding());
    String fileMode;
    try
    {
      // Connect, turning auto mode off and reading the file-mode setting share one try. Any
      // failure here cancels the whole upload through session.cancel and ends the constructor
      // early, so the worker is left unconnected.
      this.transfer.connect();
      this.transfer.setAutoMode(false);
      fileMode = UploadThread.getWindow(this.session).getSetting(strings[9]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.active = false;
      this.session.cancel();
      return;
    }

    try
    {
      // A null or unmatched file-mode setting keeps the client's current mode; the value is
      // trimmed before the comparison.
      if (fileMode != null)
      {
        if (fileMode.trim().equals(strings[3]))
          this.transfer.setTextMode();
        else if (fileMode.trim().equals(strings[2]))
          this.transfer.setBinaryMode();
      }
      this.active = true;

      if (this.active)
      {
        String account = UploadThread.getWindow(this.session).getAccountName();

        // An account is sent only when it is non-empty, and only to the client type that matches
        // the settings' protocol name (strings[5] or strings[4]).
        if ((account != null) && (account.length() > 0))
        {
          boolean protocolMatches = UploadThread.getWindow(this.session).getSettings().getProtocolName().equalsIgnoreCase(strings[5]);
          if (protocolMatches)
          {
            ((FtpsTransfer)this.transfer).setAccount(account);
          }
          else
          {
            protocolMatches = UploadThread.getWindow(this.session).getSettings().getProtocolName().equalsIgnoreCase(strings[4]);

            if (protocolMatches)
            {
              ((FtpTransfer)this.transfer).setAccount(account);
            }
          }
        }

        // The certificate alias is set and the client key is used only when the protocol matches
        // strings[5] and certificates are enabled in the settings.
        if (UploadThread.getWindow(this.session).getSettings().getProtocolName().equalsIgnoreCase(strings[5]))
        {
          if (UploadThread.getWindow(this.session).getSettings().isCertificateEnabled())
          {
            ((FtpsTransfer)this.transfer).setKeyAlias(UploadThread.getWindow(this.session).getSettings().getCertificate());

            ((FtpsTransfer)this.transfer).useClientKey();
          }
        }

      }

      // The last setup step: start in the window's remote folder, read through owner. A failure
      // anywhere from the file mode on cancels the upload, but the constructor still returns
      // normally.
      this.transfer.changeDir(UploadThread.getWindow(owner).getRemoteDirectory());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.active = false;
      this.session.cancel();
    }
  }

  private synchronized void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  /**
   * Polled by UploadThread while it waits; true until run's finally clears it.
   */
  public boolean isEnabled()
  {
    return this.enabled;
  }

  /**
   * Marks a bare file name, compared with File.getName, so that run skips it if run has not
   * reached it yet. If the name is the file being uploaded right now, that upload is stopped as
   * well. A name is never added twice.
   */
  public synchronized void markProcessed(String name)
  {
    boolean processed;
    if (this.currentFile != null)
    {
      // the file being transferred right now is aborted
      if (this.currentFile.getName().equals(name))
        this.transfer.stop();
      processed = this.processedNames.contains(name);
    }
    else
      processed = this.processedNames.contains(name);
    if (!processed)
      this.processedNames.add(name);
  }

  /**
   * Decides whether run uploads currentFile. A name found in the remote listing prompts the user,
   * who is asked through a yes/no/cancel confirm dialog.
   */
  private boolean shouldProcess()
  {
    boolean process = true;
    // Once the session is paused, every file of every worker uploads without asking, so the paused
    // state works as "don't ask again".
    if (this.session.isPaused())
      return process;
    if (UploadThread.hasListedName(this.session, this.currentFile, this.excludes)) {
      // Answer 1 skips this file. Answer 2 pauses the session, and this file still uploads. Any
      // other answer, including closing the dialog, uploads it. Example: with three clashing
      // files, answering 2 on the first one uploads all three with no further prompt.
      int answer = UploadThread.confirmOverwriteOf(this.session, this.currentFile);
      if (answer == 1)
      {
        process = false;
      }
      else if (answer == 2)
      {
        this.session.setPaused(true);
      }
    }
    return process;
  }

  @Override
  public void run()
  {
    // Walks the group in order. A file is skipped if it was already marked processed or if
    // shouldProcess says no.
    for (int i = 0; i < this.files.size(); i++)
    {
      // The byte tables are cleared for each file, so folder progress totals only the current
      // item.
      this.transferredBytes.clear();
      this.totalBytes.clear();
      this.currentFile = ((File)this.files.get(i));
      if (this.processedNames.contains(this.currentFile.getName()))
        continue;
      // clearStop resets a stop left by markProcessed on an earlier file, so that stop does not
      // abort this one.
      this.transfer.clearStop();
      if (!shouldProcess())
        continue;
      try
      {
        // A positive start offset resumes a plain file from that offset and skips every branch
        // below, including the move-mode delete. Folders ignore the offset.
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
          // Folders upload only when folder upload is enabled; otherwise the folder error is shown
          // and the folder is skipped.
          if (UploadThread.getWindow(this.session).isDirectoryUploadEnabled())
          {
            // Takes over the session's pending count. When it is above 1, that many are removed
            // from the counter while uploadDir runs, passed to it as an extra argument, and then
            // added back. Example: four worker slots and two files leave two empty groups, so
            // pending is 2. This upload then gets 2, and the counter stays at 0 until it returns.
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
        // When an upload filter is set, a plain file goes through uploadMatching with that filter,
        // and it is never deleted afterwards, even in move mode.
        if (StringUtil.isNotEmpty(UploadThread.getWindow(this.session).getUploadFilter()))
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

          // In move mode, the local file is deleted only after upload returns without throwing, so
          // a failed upload keeps the local file.
          if (UploadThread.isMoveFiles(this.session))
            this.currentFile.delete();
        }
      }
      catch (Exception e)
      {
        // A failure logs its message and cancels the whole upload, but the loop still goes on with
        // the next file of this group.
        UploadThread.getWindow(this.session).logError(e.getMessage());
        this.session.cancel();
      }
    }
    try
    {
      this.transfer.stop();
      this.transfer.disconnect();
    }
    catch (Exception e)
    {
      // shutdown errors are ignored; cleanup runs in finally
    }
    finally
    {
      // Always runs. Clearing enabled lets UploadThread's wait loop move past this worker, and
      // adding 1 to pending makes this finished worker count in the batchCount of other workers'
      // later folder uploads.
      this.active = false;
      setEnabled(false);
      this.session.addPending(1);
    }
  }

  /**
   * All the callbacks from here down except progress are empty; only progress feeds the progress
   * panel.
   */
  public void upload(FileTransferUploadEvent event)
  {
  }

  public void renameFile(FileTransferRenameFileEvent event)
  {
  }

  public void deleteDir(FileTransferDeleteDirEvent event)
  {
  }

  public void responseReceived(FileTransferResponseEvent event)
  {
  }

  public void disconnected(FileTransferDisconnectedEvent event)
  {
  }

  public void commandSent(FileTransferCommandEvent event)
  {
  }

  public void changeDir(FileTransferChangeDirEvent event)
  {
  }

  public void createDir(FileTransferCreateDirEvent event)
  {
  }

  public void deleteFile(FileTransferDeleteFileEvent event)
  {
  }

  public void connected(FileTransferConnectedEvent event)
  {
  }

  public void download(FileTransferDownloadEvent event)
  {
  }

  /**
   * For a folder upload, keeps the first total and the latest sent count for each file and reports
   * their sums as one event. For a plain file, the event is passed on unchanged with a file count
   * of 0.
   */
  public synchronized void progress(FileTransferProgressEvent event)
  {
    if (this.currentFile.isDirectory())
    {
      long total = 0L;
      long transferred = 0L;

      String key = event.getAbsolutePath() + "" + event.getFilename();
      // A file's total is recorded only on its first event; later events update only the sent
      // count.
      if (!this.totalBytes.containsKey(key))
      {
        this.totalBytes.put(key, new Long(event.getTotalBytes()));
        this.transferredBytes.put(key, new Long(event.getBytes()));
      }
      else {
        this.transferredBytes.put(key, new Long(event.getBytes()));
      }
      // Example: file a (total 100, sent 100) and file b (total 50, sent 20) give 120 sent of 150
      // in total, with a file count of 2.
      Object[] sizes = this.totalBytes.values().toArray();
      for (int i = 0; i < sizes.length; i++) total += ((Long)sizes[i]).longValue();
      sizes = this.transferredBytes.values().toArray();
      for (int j = 0; j < sizes.length; j++) transferred += ((Long)sizes[j]).longValue();

      // aggregate progress over every file of the directory being uploaded
      FileTransferProgressEvent directoryProgress = new FileTransferProgressEvent(event.getSource(), event.getFilename(), event.getAbsolutePath(), event.getMode(), transferred, transferred, total);

      // The number of files seen so far in this folder is passed as the last argument.
      UploadThread.getWindow(this.session).getProgressPanel().updateFileProgress(directoryProgress, this.currentFile, UploadThread.getStartOffset(this.session), this.totalBytes.keySet().size());
    }
    else if (this.currentFile.isFile())
    {
      UploadThread.getWindow(this.session).getProgressPanel().updateFileProgress(event, this.currentFile, UploadThread.getStartOffset(this.session), 0);
    }
  }
}
