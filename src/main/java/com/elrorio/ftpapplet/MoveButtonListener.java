package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts a copy of the selected site at its place in the tree.
 */
class MoveButtonListener implements ActionListener {
    final ActionPanel2 owner;

    MoveButtonListener(ActionPanel2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        ActionPanel2.getContext(owner).copySite();
    }
}
