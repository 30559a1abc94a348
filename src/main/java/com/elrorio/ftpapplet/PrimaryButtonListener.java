/*
 * Sends a click on the panel's primary button to addSite on the context that
 * SiteButtonPanel.getContext returns for the owner panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a site.
 */
class PrimaryButtonListener implements ActionListener {
    final SiteButtonPanel owner;

    PrimaryButtonListener(SiteButtonPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        SiteButtonPanel.getContext(owner).addSite();
    }
}
