/*
 * Keeps the site-specific buttons of a SiteButtonPanel in step with the tree selection, reaching
 * the buttons through the panel's static getters.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Enables the buttons that work on a site when a site is selected, and disables them for the root.
 */
class SiteSelectionListener implements TreeSelectionListener {
    final SiteButtonPanel owner;

    SiteSelectionListener(SiteButtonPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent event) {
        // The cast assumes that every node in the tree is a SiteNode. Selecting the root gives
        // false, which disables Edit, OK, Move and Delete.
        boolean site = !((SiteNode) event.getPath().getLastPathComponent()).isRoot();
        SiteButtonPanel.getEditButton(owner).setEnabled(site);
        SiteButtonPanel.getOkButton(owner).setEnabled(site);
        SiteButtonPanel.getMoveButton(owner).setEnabled(site);
        SiteButtonPanel.getDeleteButton(owner).setEnabled(site);
    }
}
