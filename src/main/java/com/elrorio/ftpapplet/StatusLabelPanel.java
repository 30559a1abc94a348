/*
 * Builds one side's status line and registers it with the owner window as that side's status
 * holder. The remote side shows a StatusPanel built from the owner window. The local side shows a
 * plain label whose text callers set and read.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status line of one side: the local folder, or the state of the remote session.
 */
public class StatusLabelPanel extends JPanel {
    private final JLabel label = new JLabel();
    private final ApplicationFrame owner;

    /**
     * layoutStyle is ignored; this only delegates to the three-argument constructor.
     */
    public StatusLabelPanel(ApplicationFrame owner, FtpDesktop desktop, int layoutStyle, boolean remote) {
        this(owner, desktop, remote);
    }

    public StatusLabelPanel(ApplicationFrame owner, FtpDesktop desktop, boolean remote) {
        super(new BorderLayout());
        this.owner = owner;
        setBackground(owner.getBackgroundColor());
        label.setForeground(owner.getForegroundColor());
        if (remote) {
            add(new StatusPanel(owner), BorderLayout.CENTER);
            owner.setRemoteStatus(this);
        } else {
            add(label, BorderLayout.CENTER);
            owner.setLocalStatus(this);
        }
    }

    /** Shows whether the session is online, on the remote side. */
    void update() {
        // Drops whatever child the panel holds and adds a fresh StatusPanel built from the owner,
        // so it reflects the window's current state. revalidate makes the layout pick up the new
        // child.
        removeAll();
        add(new StatusPanel(owner), BorderLayout.CENTER);
        revalidate();
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText();
    }
}
