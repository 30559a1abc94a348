/*
 * Like the session button base, but owned by the application frame: the listener is attached and
 * the owner's colors copied once at construction.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A labelled action control of the window.
 */
public class ActionItemBase extends JButton {
    protected ApplicationFrame owner;

    public ActionItemBase(ActionListener listener, ApplicationFrame owner, String text) {
        super(text);
        this.owner = owner;
        addActionListener(listener);
        setBackground(owner.getBackgroundColor());
        setForeground(owner.getForegroundColor());
    }
}
