/*
 * An empty panel that only reserves a fixed preferred size, painted in the owner window's
 * background colour.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Empty space of a given size.
 */
public class SpacerPanel extends JPanel {
    public SpacerPanel(ApplicationFrame owner, int width, int height) {
        setPreferredSize(new Dimension(width, height));
        setBackground(owner.getBackgroundColor());
    }
}
