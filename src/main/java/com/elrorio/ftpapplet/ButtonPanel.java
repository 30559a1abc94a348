/*
 * Builds the OK and Cancel buttons and gives each the same action and key listeners, so the dialog
 * tells them apart by class, and Enter reaches it only while a button has focus.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The OK and Cancel buttons of a dialog, labelled through the controller; the dialog hears their
 * clicks and the Enter key on them.
 */
public class ButtonPanel extends JPanel {
    public ButtonPanel(SessionController owner, ActionListener listener, KeyListener keys) {
        setBackground(owner.getBackgroundColor());
        JButton[] buttons = {new OkButton(owner.translate("OK")), new CancelButton(owner.translate("Cancel"))};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(listener);
            buttons[i].addKeyListener(keys);
            add(buttons[i]);
        }
    }
}
