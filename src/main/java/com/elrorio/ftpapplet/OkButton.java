/*
 * A JButton showing the given text, with nothing added to it.
 */
package com.elrorio.ftpapplet;

import javax.swing.JButton;

/**
 * The button that accepts a dialog.
 */
public class OkButton extends JButton {
    public OkButton(String text) {
        super(text);
    }
}
