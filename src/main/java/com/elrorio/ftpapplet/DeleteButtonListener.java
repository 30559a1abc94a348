package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected site.
 */
class DeleteButtonListener implements ActionListener {
    final ActionPanel2 owner;

    DeleteButtonListener(ActionPanel2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        ActionPanel2.getContext(owner).removeSite();
    }
}
