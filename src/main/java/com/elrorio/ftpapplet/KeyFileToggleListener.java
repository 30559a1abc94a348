/*
 * Enables the key-file button, the path field and the passphrase field exactly when the key-file
 * check box is selected. The box is read afresh for each of the three, so they always agree.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyFileToggleListener implements ActionListener {
    final SiteEditorPanel owner;

    KeyFileToggleListener(SiteEditorPanel owner) {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        SiteEditorPanel.keyFileButtonOf(owner).setEnabled(SiteEditorPanel.keyFileCheckOf(owner).isSelected());
        SiteEditorPanel.keyFileFieldOf(owner).setEnabled(SiteEditorPanel.keyFileCheckOf(owner).isSelected());
        SiteEditorPanel.keyPassphraseFieldOf(owner).setEnabled(SiteEditorPanel.keyFileCheckOf(owner).isSelected());
    }
}
