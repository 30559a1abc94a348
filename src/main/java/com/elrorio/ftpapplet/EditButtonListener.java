/*
 * Forwards a click to the context of the site button panel, which gives the selected site a new
 * label; the listener keeps only that panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Gives the selected site a new label.
 */
class EditButtonListener implements ActionListener {
    final SiteButtonPanel owner;

    EditButtonListener(SiteButtonPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        SiteButtonPanel.getContext(owner).renameSite();
    }
}
