package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Enables the buttons that work on a site when a site is selected, and disables them for the root.
 */
class SiteSelectionListener implements TreeSelectionListener {
    final ActionPanel2 owner;

    SiteSelectionListener(ActionPanel2 owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent event) {
        boolean site = !((SiteNode) event.getPath().getLastPathComponent()).isRoot();
        ActionPanel2.getEditButton(owner).setEnabled(site);
        ActionPanel2.getOkButton(owner).setEnabled(site);
        ActionPanel2.getMoveButton(owner).setEnabled(site);
        ActionPanel2.getDeleteButton(owner).setEnabled(site);
    }
}
