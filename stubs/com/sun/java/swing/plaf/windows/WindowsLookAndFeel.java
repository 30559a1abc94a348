/*
 * Stand-in for the JDK's Windows look and feel, which exists only in the Windows JDK
 * and is not exported to class-path code. It carries the one member that FtpDesktop
 * calls, so the program builds and runs on any platform; it changes no look.
 */
package com.sun.java.swing.plaf.windows;

/**
 * Unlike the JDK class, which extends BasicLookAndFeel, this class is no look and feel and cannot
 * be installed through UIManager.
 */
public class WindowsLookAndFeel {
    private static boolean mnemonicHidden = true;

    public static void setMnemonicHidden(boolean hide) {
        mnemonicHidden = hide;
    }
}
