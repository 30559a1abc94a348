/*
 * Downloads one group of remote entries over its own connection, as a thread started by
 * DownloadThread.run. The constructor builds a transfer from the session's site, applies the
 * transfer settings, connects and enters the remote directory. A setup failure cancels the owning
 * DownloadThread. run() walks the group, skips entries marked completed, asks before overwriting
 * local names, then disconnects and reports itself stopped. As the transfer's listener it turns
 * progress events into progress panel updates, summing per-file counts for directory downloads.
 */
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

import java.util.Hashtable;
import java.util.Vector;


public class DownloadWorker extends Thread implements FileTransferListener {

    /**
     * This worker's own connection, listened to by this object and closed at the end of run.
     */
    private com.elrorio.filetransfer.FileTransfer transfer = null;
    private Vector items = null;
    /**
     * Becomes true only after connection and mode setup succeed; any setup failure sets it false.
     */
    private boolean active = false;
    /**
     * Both owner and session hold the DownloadThread passed in, and DownloadThread.run passes the
     * same one twice.
     */
    private DownloadThread owner = null;

    private boolean running = true;

    private FileInfo currentItem = null;

    /**
     * Shared local directory listing, used only to decide whether an entry would overwrite an
     * existing local file.
     */
    private Vector pending = null;
    /**
     * Names recorded by markCompleted; run skips any item listed here.
     */
    private Vector completed = null;
    /**
     * Idle slots borrowed for the current directory download.
     */
    private int attempts = 0;

    // per-file byte counts of the current directory transfer
    Hashtable totalBytes = new Hashtable();
    /**
     * Keyed like totalBytes by absolute path plus file name; both tables are cleared at the start
     * of every item.
     */
    Hashtable transferredBytes = new Hashtable();
    final DownloadThread session;

    public DownloadWorker(DownloadThread session, DownloadThread session1, Vector items, Vector pending) {
        this.session = session;
        owner = session1;
        this.items = items;
        this.pending = pending;
        completed = new Vector();

        SiteNode site = DownloadThread.getController(owner).getSite();

        boolean flag = DownloadThread.getController(owner).isTraceEnabled();
        // With skipFlag false, trace follows the controller's trace flag and flag is then reused
        // for debug; debug is only ever switched on here, never off.
        if (!AppletController.skipFlag) {
            if (flag)
                TransferFactory.setTrace(DownloadThread.getController(owner).isTraceEnabled());
            flag = DownloadThread.getController(owner).isDebugEnabled();
        }
        if (flag)
            TransferFactory.setDebug(true);

        try {
            // A creation failure leaves the constructor as an IllegalStateException, which
            // DownloadThread.run catches and reports.
            transfer = TransferFactory.createTransfer(site);

            transfer.setProgressEvents(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage(), e);
        }

        transfer.addFileTransferListener(this);
        // The settings timeout is applied first; a nonzero controller timeout overrides it further
        // down.
        transfer.setTimeout(DownloadThread.getController(owner).getSettings().getTransferSetting());

        transfer.setHost(site.getServer());
        transfer.setUser(site.getDirectory());
        transfer.setPassword(site.getProxy());
        transfer.setPassive(site.isPassive());

        transfer.setPort(site.getPort());

        // Configure the SFTP line ending and the timeout.

        String proto = DownloadThread.getController(owner).getLineEndingMode();


        // SFTP is recognised by the site name's prefix, and only then is the transfer cast to
        // SftpTransfer.
        boolean isSFTP = site.getName().startsWith(strings[5]);

        if (!AppletController.skipFlag) {
            // Mode strings are compared case-insensitively; an empty mode or one matching none
            // leaves the line ending unchanged.
            if (isSFTP && !proto.equals("")) {
                if (proto.equalsIgnoreCase(strings[3])) ((SftpTransfer) transfer).setLineEnding("\n");
                else if (proto.equalsIgnoreCase(strings[0])) ((SftpTransfer) transfer).setLineEnding(strings[4]);
                else if (proto.equalsIgnoreCase(strings[6])) ((SftpTransfer) transfer).setLineEnding("\r");
            }
            if (DownloadThread.getController(owner).getTimeout() != 0)
                transfer.setTimeout((long) DownloadThread.getController(owner).getTimeout());
        }


        // Proxy host, login and type are set only for sites where isAuthenticated() is true.
        if (site.isAuthenticated()) {
            transfer.setProxy(site.getUsername(), site.getProxyPort());
            transfer.setProxyLogin(site.getProxyUsername(), site.getPrivateKey());
            transfer.setProxyType(site.getTransport());
        }

        String siteName = site.getName();
        // The name is lowercased before the prefix test, and a null name gives false.
        boolean nameMatches = siteName != null && siteName.toLowerCase().startsWith(strings[8]) ? true : false;

        AppletController controller = DownloadThread.getController(owner);

        // Extended addresses are turned on only with secure data enabled, a matching name, and an
        // FtpTransfer or FtpsTransfer instance.
        if (controller.isSecureDataEnabled()) {
            if (nameMatches && (transfer instanceof FtpTransfer)) ((FtpTransfer) transfer).setExtendedAddresses(true);
            else if (nameMatches && (transfer instanceof FtpsTransfer)) ((FtpsTransfer) transfer).setExtendedAddresses(true);
        }

        controller = DownloadThread.getController(owner);

        String setting = controller.getEncoding();

        if (!AppletController.skipFlag) {
            if (setting != null) {
                transfer.setEncoding(DownloadThread.getController(owner).getEncoding());
            }

            try {
                // A connect failure marks the worker inactive, cancels the owner and returns, so
                // the mode, account and directory steps are skipped.
                transfer.connect();
                transfer.setAutoMode(false);

                setting = DownloadThread.getController(owner).getParameter(strings[9]);
            } catch (Exception e) {
                e.printStackTrace();
                active = false;
                owner.cancel();
                return;
            }
        }

        try {
            if (!AppletController.skipFlag) {
                if (setting != null) {
                    // The trimmed parameter selects text or binary mode; a null or other value
                    // leaves the mode as the transfer set it.
                    if (setting.trim().equals(strings[2])) transfer.setTextMode();
                    else if (setting.trim().equals(strings[1])) transfer.setBinaryMode();
                }
                active = true;
            }

            if (active) {
                String usersStr = DownloadThread.getController(owner).getAccountName();

                if (!AppletController.skipFlag) {
                    // An account is applied only when non-empty, and the protocol name decides
                    // whether it goes to the FTPS or the FTP transfer.
                    if (usersStr != null && usersStr.length() > 0) {
                        boolean protocolMatches = false;
                        if (!AppletController.skipFlag) protocolMatches = (DownloadThread.getController(owner).getSettings().getProtocolName().equalsIgnoreCase(strings[7]));
                        if (AppletController.skipFlag || protocolMatches) {
                            ((FtpsTransfer) transfer).setAccount(usersStr);
                        } else {
                            protocolMatches = DownloadThread.getController(owner).getSettings().getProtocolName().equalsIgnoreCase(strings[8]);
                            if (AppletController.skipFlag || protocolMatches) {
                                ((FtpTransfer) transfer).setAccount(usersStr);
                            }
                        }
                    }
                    if (!AppletController.skipFlag && DownloadThread.getController(owner).getSettings().getProtocolName().equalsIgnoreCase(strings[7])) {
                        // The client certificate is used only for FTPS with certificates enabled;
                        // the key alias is set before useClientKey.
                        if (DownloadThread.getController(owner).getSettings().isCertificateEnabled()) {
                            String serv = DownloadThread.getController(owner).getSettings().getCertificate();
                            ((FtpsTransfer) transfer).setKeyAlias(serv);
                            ((FtpsTransfer) transfer).useClientKey();
                        }
                    }
                }
            }

            // A failure entering the remote directory marks the worker inactive and cancels the
            // owner.
            this.transfer.changeDir(DownloadThread.getController(session).getRemoteDirectory());

        } catch (Exception e) {
            e.printStackTrace();
            active = false;
            owner.cancel();
        }
    }

    private synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Polled by DownloadThread.run every 100 ms; it turns false only in run's finally block.
     */
    public boolean getRunning() {
        return running;
    }

    /**
     * Stops the live transfer when s names the current item, and records s once so run skips it if
     * not yet reached.
     */
    public synchronized void markCompleted(String s) {

        if (!AppletController.skipFlag) if (currentItem != null && currentItem.getName().equals(s)) transfer.stop();

        if (!AppletController.skipFlag && !this.completed.contains(s)) {
            completed.add(s);
        }
    }

    /**
     * Returns whether to download currentItem. Once the owner is paused it proceeds without
     * asking. Otherwise a name already in pending prompts: 1 skips the item, 2 pauses the owner so
     * later clashes are overwritten silently, and 0 or a closed dialog proceeds.
     */
    private boolean shouldProceed() {
        boolean flag = true;

        if (AppletController.skipFlag || owner.isPaused()) {
            flag = true;
        } else if (AppletController.skipFlag || DownloadThread.containsFileOf(owner, currentItem, pending)) {
            int i = DownloadThread.askOverwrite(owner, currentItem);

            if (AppletController.skipFlag || i == 1) {
                flag = false;
            } else if (AppletController.skipFlag || i == 2) {
                owner.setPaused(true);
                flag = true;
            }
        }

        return flag;
    }

    @Override
    public void run() {
        boolean flag = AppletController.skipFlag;

        // Items are handled in group order; a failure is logged and cancels the owner, but the
        // loop still moves on to the next item.
        for (int i = 0; !flag && i < items.size(); i++) {
            transferredBytes.clear();
            totalBytes.clear();
            currentItem = ((FileInfo) items.get(i));
            if ((AppletController.skipFlag || completed.contains(((FileInfo) currentItem).getName())) || AppletController.skipFlag);
            else {
                 // Clears a stop left by markCompleted or a previous item, so the next transfer is
                 // not halted at once.
                 transfer.clearStop();

                 if (AppletController.skipFlag || shouldProceed()) {
                     try {
                         if (AppletController.skipFlag || ((FileInfo) currentItem).isDirectory()) {
                             attempts = owner.getActiveCount();
                             // Example: two empty groups leave activeCount 2, so the worker takes
                             // both, passes 2 to downloadDir and returns them afterwards; with one
                             // or none free, the directory downloads without extra slots.
                             if (AppletController.skipFlag || attempts > 1) {
                                 owner.removeActiveCount(attempts);
                                 transfer.downloadDir(((FileInfo) currentItem).getName(), DownloadThread.getController(session).getLocalDirectory(), DownloadThread.getController(session).getRemoteDirectory(), attempts);
                                 owner.addActiveCount(attempts);
                             } else transfer.downloadDir(((FileInfo) currentItem).getName(), DownloadThread.getController(session).getLocalDirectory(), DownloadThread.getController(session).getRemoteDirectory());
                         } else {
                             if (AppletController.skipFlag || ((FileInfo) currentItem).isHidden())
                                 DownloadThread.getController(session).log(strings[10] + ((FileInfo) currentItem).getName());
                             else {
                                 // resume from the stored offset, otherwise transfer the whole file
                                 if (AppletController.skipFlag || DownloadThread.resumeOffsetOf(session) > 0L) {
                                     // The resume offset belongs to the owner, so a positive value
                                     // applies to every plain file in the group.
                                     transfer.download(((FileInfo) currentItem).getName(), DownloadThread.resumeOffsetOf(session));
                                 } else transfer.download(((FileInfo) currentItem).getName());
                             }
                         }
                     } catch (Exception e) {
                         DownloadThread.getController(session).logError(e.getMessage());
                         owner.cancel();
                     }
                 }
            }
        }

        try {
            // Errors while stopping or disconnecting are swallowed so the finally block always
            // marks the worker stopped.
            transfer.stop();
            transfer.disconnect();
        } catch (Exception e) {
            // errors while closing the transfer are ignored
        } finally {
            setRunning(false);
            // A finished worker frees one slot, which directory downloads in other workers can
            // then borrow.
            owner.addActiveCount(1);
        }
    }

    public void commandSent(FileTransferCommandEvent e) {
    }

    public void responseReceived(FileTransferResponseEvent e) {
    }

    public void connected(FileTransferConnectedEvent e) {
    }

    public void disconnected(FileTransferDisconnectedEvent e) {
    }

    public void upload(FileTransferUploadEvent e) {
    }

    public synchronized void progress(FileTransferProgressEvent e) {
        boolean flag = AppletController.skipFlag;
        if (!AppletController.skipFlag && (currentItem).isDirectory()) {

            // report the summed progress of all files in the directory
            String fullname = e.getAbsolutePath() + "" + e.getFilename();
            // The first event for a file stores its total; later events only replace its
            // transferred count.
            if (AppletController.skipFlag || !totalBytes.containsKey(fullname)) {
                totalBytes.put(fullname, new Long(e.getTotalBytes()));
                transferredBytes.put(fullname, new Long(e.getBytes()));
            } else {
                transferredBytes.put(fullname, new Long(e.getBytes()));
            }
            long totalSzUploaded = 0;
            long total = 0;

            // Example: file a with 100 total and 40 transferred plus file b with 50 and 50 give
            // total 150 and transferred 90, and the panel is told 2 files.
            Object oo[] = this.totalBytes.values().toArray();
            for (int oi = 0; !flag && oi < oo.length; oi++) {
                if (flag) return;
                total = total + ((Long) oo[oi]).longValue();

            }
            oo = transferredBytes.values().toArray();
            for (int oi = 0; !flag && oi < oo.length; oi++) {
                if (flag) return;
                totalSzUploaded = totalSzUploaded + ((Long) oo[oi]).longValue();

            }

            // The summed transferred count fills both byte arguments, and the summed total fills
            // the last.
            FileTransferProgressEvent our = new FileTransferProgressEvent(e.getSource(),
                    e.getFilename(),
                    e.getAbsolutePath(),
                    e.getMode(),
                    totalSzUploaded,
                    totalSzUploaded,
                    total
            );
            DownloadThread.getController(owner).getProgressPanel().updateRemoteProgress(our, currentItem, DownloadThread.resumeOffsetOf(owner), totalBytes.keySet().size());
        } else if (!currentItem.isDirectory()) {
            // Plain file events are forwarded unchanged, with a file count of 0.
            DownloadThread.getController(owner).getProgressPanel().updateRemoteProgress(e, currentItem, DownloadThread.resumeOffsetOf(owner), 0);
        }
    }

    public void download(FileTransferDownloadEvent e) {
    }

    public void createDir(FileTransferCreateDirEvent e) {
    }

    public void deleteDir(FileTransferDeleteDirEvent e) {
    }

    public void deleteFile(FileTransferDeleteFileEvent e) {
    }

    public void renameFile(FileTransferRenameFileEvent e) {
    }

    public void changeDir(FileTransferChangeDirEvent e) {
    }

    private static final String strings[];

    // the strings are stored XOR-encoded with a repeating five-value key
    static {
        // Eleven entries whose positions are fixed by the strings[n] uses above; each is XORed
        // with the same five-key cycle.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 21;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }
}
