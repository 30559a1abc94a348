package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * The controller's window role: the statics that place windows and dialogs.
 */
public class ApplicationFrame extends SessionController {
    public static void centerOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        window.setLocation(Math.max(0, (screen.width - window.getWidth()) / 2),
                Math.max(0, (screen.height - window.getHeight()) / 2));
    }
}
