/*
 * A button bound to a session controller: the constructor adds the listener and copies the
 * controller's colors once, so later color changes don't reach it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * A labelled action control that works on the session.
 */
public class ActionButtonBase extends javax.swing.JButton {
    protected SessionController owner;

    public ActionButtonBase(ActionListener listener, SessionController owner, String text) {
        super(text);
        this.owner = owner;
        addActionListener(listener);
        setBackground(owner.getBackgroundColor());
        setForeground(owner.getForegroundColor());
    }
}
