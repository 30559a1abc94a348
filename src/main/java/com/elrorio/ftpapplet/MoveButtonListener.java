/*
 * Sends a click on the panel's move button to copySite on the context that
 * SiteButtonPanel.getContext returns for the owner panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts a copy of the selected site at its place in the tree.
 */
class MoveButtonListener implements ActionListener {
    final SiteButtonPanel owner;

    MoveButtonListener(SiteButtonPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        SiteButtonPanel.getContext(owner).copySite();
    }
}
