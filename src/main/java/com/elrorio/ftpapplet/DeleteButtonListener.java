/*
 * On every click, reaches the site panel's context through SiteButtonPanel.getContext and asks it
 * to remove the site.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected site.
 */
class DeleteButtonListener implements ActionListener {
    final SiteButtonPanel owner;

    DeleteButtonListener(SiteButtonPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        SiteButtonPanel.getContext(owner).removeSite();
    }
}
