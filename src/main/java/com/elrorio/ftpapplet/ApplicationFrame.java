/*
 * Adds window duties to the session controller: package statics through which other classes read
 * or write its trust mode, certificate chain and progress dialog, plus site, key store and
 * centering helpers. Saved sites live in .sites.properties under the user's home, and each call
 * builds a fresh SiteRepository from that file.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The controller's window role: the statics that place windows and dialogs, and the dialogs that
 * the window opens.
 */
public class ApplicationFrame extends SessionController {
    public static boolean alternateFlow;

    private X509Certificate[] certificateChain;

    public ApplicationFrame() {
        // Registers this controller with TransferFactory as soon as it is built.
        TransferFactory.setOwner(this);
    }

    /** After a connection trusted once, the next one asks again. */
    static void resetTrustMode(ApplicationFrame owner) {
        owner.trustMode = 0;
    }

    static void setCertificateChain(ApplicationFrame owner, Certificate[] chain) {
        // Copies into a new X509Certificate array, so later changes to chain don't show here; an
        // element that is not an X509Certificate throws ArrayStoreException.
        owner.certificateChain = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
    }

    static X509Certificate[] getCertificateChain(ApplicationFrame owner) {
        // Returns the stored array itself, not a copy.
        return owner.certificateChain;
    }

    /** Sizes a dialog and puts it in the middle of the screen. */
    static void prepareDialog(JDialog dialog) {
        dialog.pack();
        centerOnScreen(dialog);
    }

    /** Keeps a trusted certificate with the session's site, in the saved sites too when it is one of them. */
    void trustSite(TrustedCertificate certificate) {
        getSite().setCallback(certificate);
        SiteRepository sites = new SiteRepository(sitesFile());
        SiteNode saved = sites.findSite(getSite().getLabel());
        // The saved entry is updated only when one has the same label and matches the session's
        // site; otherwise the certificate stays with the session alone. A failed save is logged,
        // not thrown.
        if (saved != null && saved.matches(getSite())) {
            saved.setCallback(certificate);
            try {
                sites.save();
            } catch (Exception e) {
                logError(e.getMessage());
            }
        }
    }

    private static File sitesFile() {
        return new File(System.getProperty("user.home"), ".sites.properties");
    }

    /** Asks for a key store for the FTPS transfers' client keys. */
    public void importKeyStore() {
        KeyStorePrompt prompt = new KeyStorePrompt(this, (JFrame) getFrame());
        new KeyStoreHandler(prompt).reset();
        prompt.setLocationRelativeTo(getFrame());
        prompt.setVisible(true);
    }

    static TransferProgressDialog getProgressDialog(ApplicationFrame owner) {
        return owner.progress;
    }

    static void setProgressDialog(ApplicationFrame owner, TransferProgressDialog dialog) {
        owner.progress = dialog;
    }

    /** The site manager, over the sites saved in the user's home. */
    public void openSiteManager() {
        new SiteDialog(this, new SiteRepository(sitesFile())).setVisible(true);
    }

    public static void centerOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Math.max keeps a window larger than the screen at the edge: a 1600-wide window on a
        // 1280-wide screen gives -160, clamped to 0.
        window.setLocation(Math.max(0, (screen.width - window.getWidth()) / 2),
                Math.max(0, (screen.height - window.getHeight()) / 2));
    }
}
