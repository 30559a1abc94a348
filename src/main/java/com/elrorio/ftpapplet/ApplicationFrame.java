package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;

/**
 * The controller's window role: the statics that place windows and dialogs, and the dialogs that
 * the window opens.
 */
public class ApplicationFrame extends SessionController {
    public static boolean alternateFlow;

    static TransferProgressDialog getProgressDialog(ApplicationFrame owner) {
        return owner.progress;
    }

    static void setProgressDialog(ApplicationFrame owner, TransferProgressDialog dialog) {
        owner.progress = dialog;
    }

    /** The site manager, over the sites saved in the user's home. */
    public void openSiteManager() {
        new SiteDialog(this, new SiteRepository(new File(System.getProperty("user.home"), ".sites.properties")))
                .setVisible(true);
    }

    public static void centerOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation(Math.max(0, (screen.width - window.getWidth()) / 2),
                Math.max(0, (screen.height - window.getHeight()) / 2));
    }
}
