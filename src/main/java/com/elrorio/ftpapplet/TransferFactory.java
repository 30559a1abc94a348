package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.b_2;

import java.io.File;

/**
 * Makes the transfer client of a site, by its mode as the site editor stores it (SiteNode's name):
 * SFTP for the mode that the editor treats as SSH, FTPS for the secure FTP mode, else FTP.
 */
public class TransferFactory {
    private static boolean trace;
    private static boolean debug;
    private static boolean logging;
    private static File localDirectory;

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

    /** The folder that the transfers made from now on download into. */
    static void setLocalDirectory(File directory) {
        localDirectory = directory;
    }

    public static b_2 createTransfer(SiteNode site) throws Exception {
        b_2 transfer;
        if (site.getName().equals(SiteEditorPanel.textOf(14))) {
            transfer = site.isUseKey() ? new SftpTransfer(site.getKeyPath(), site.getKeyPassphrase()) : new SftpTransfer();
        } else if (site.getName().equals(SiteEditorPanel.textOf(25))) {
            transfer = new FtpsTransfer(null);
        } else {
            transfer = new FtpTransfer();
        }
        transfer.setLogging(trace || debug || logging);
        if (localDirectory != null) {
            transfer.a(localDirectory);
        }
        return transfer;
    }
}
