/*
 * Wraps one side's status line in a panel with the window's background colour. It draws a line
 * border in the accent colour when one is given, and no border when accent is null.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Frames the status line of one side in the accent colour.
 */
public class PathPanel extends JPanel {
    public PathPanel(StatusLabelPanel status, Color accent, ApplicationFrame owner) {
        super(new BorderLayout());
        setBackground(owner.getBackgroundColor());
        if (accent != null) {
            setBorder(BorderFactory.createLineBorder(accent));
        }
        add(status, BorderLayout.CENTER);
    }
}
