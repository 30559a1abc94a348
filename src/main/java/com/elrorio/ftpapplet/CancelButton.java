/*
 * A marker class that dialogs recognize with instanceof to close without acting.
 */
package com.elrorio.ftpapplet;

import javax.swing.JButton;

/**
 * The button that closes a dialog without its job.
 */
public class CancelButton extends JButton {
    public CancelButton(String text) {
        super(text);
    }
}
