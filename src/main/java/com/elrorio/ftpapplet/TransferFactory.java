/*
 * Builds the FileTransfer for a site from static settings that are set beforehand: three log
 * flags, the owner window and an FTPS client key store. Because createTransfer and
 * createFtpsTransfer read these only when they run, setOwner and saveKeyStore must come first for
 * the local folder and client keys to apply. All callers share the same static state, and the last
 * value set wins.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.FileTransfer;

import java.security.KeyStore;

/**
 * Makes the transfer client of a site, by its mode as the site editor stores it (SiteNode's name):
 * SFTP for the mode that the editor treats as SSH, FTPS for the secure FTP mode, else FTP.
 */
public class TransferFactory {
    private static boolean trace;
    private static boolean debug;
    private static boolean logging;
    private static ApplicationFrame owner;
    private static KeyStore keyStore;
    private static char[] keyStorePassword;

    /**
     * Private constructor: the class is used only through its static members.
     */
    private TransferFactory() {
    }

    /** The transfers made from now on write their commands to the standard output when one of these is on. */
    public static void setTrace(boolean on) {
        trace = on;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setLogging(boolean on) {
        logging = on;
    }

    /** The window whose local folder the transfers download into, and which decides on certificates. */
    static void setOwner(ApplicationFrame frame) {
        owner = frame;
    }

    /** Keeps the key store whose keys identify this client to FTPS servers. */
    public static void saveKeyStore(KeyStore store, char[] password) {
        keyStore = store;
        // The password array reference is stored as given here, so later changes to the caller's
        // array show up in transfers made afterwards.
        keyStorePassword = password;
    }

    /** An FTPS transfer for the site: the window decides on the server's certificate, which the site may trust. */
    static FtpsTransfer createFtpsTransfer(SiteNode site) {
        return new FtpsTransfer(new CertificateHandler(owner, site.getCallback()), keyStore, keyStorePassword);
    }

    public static FileTransfer createTransfer(SiteNode site) throws Exception {
        FileTransfer transfer;
        if (site.getName().equals(SiteEditorPanel.textOf(14))) {
            // With isUseKey, the SFTP client gets the site's key path and passphrase; otherwise
            // the no-argument client is used.
            transfer = site.isUseKey() ? new SftpTransfer(site.getKeyPath(), site.getKeyPassphrase()) : new SftpTransfer();
        } else if (site.getName().equals(SiteEditorPanel.textOf(25))) {
            transfer = createFtpsTransfer(site);
        } else {
            transfer = new FtpTransfer();
        }
        // The three flags are ORed, so any one of them being on turns logging on.
        transfer.setLogging(trace || debug || logging);
        // Skipped when setOwner was never called or the window has no local folder; in that case
        // this method leaves the local folder unset.
        if (owner != null && owner.getLocalDirectory() != null) {
            transfer.setLocalDir(owner.getLocalDirectory());
        }
        return transfer;
    }
}
