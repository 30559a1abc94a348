package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a site.
 */
class PrimaryButtonListener implements ActionListener {
    final ActionPanel2 owner;

    PrimaryButtonListener(ActionPanel2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        ActionPanel2.getContext(owner).addSite();
    }
}
