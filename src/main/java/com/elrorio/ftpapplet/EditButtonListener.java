package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Gives the selected site a new label.
 */
class EditButtonListener implements ActionListener {
    final ActionPanel2 owner;

    EditButtonListener(ActionPanel2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        ActionPanel2.getContext(owner).renameSite();
    }
}
