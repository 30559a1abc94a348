package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckboxToggleListener implements ActionListener {
    final SiteEditorPanel owner;

    CheckboxToggleListener(SiteEditorPanel owner2) {
        super();
        owner = owner2;
    }

    public void actionPerformed(ActionEvent event) {
        SiteEditorPanel.keyFileButtonOf(owner).setEnabled(SiteEditorPanel.keyFileCheckOf(owner).isSelected());
        SiteEditorPanel.keyFileFieldOf(owner).setEnabled(SiteEditorPanel.keyFileCheckOf(owner).isSelected());
        SiteEditorPanel.keyPassphraseFieldOf(owner).setEnabled(SiteEditorPanel.keyFileCheckOf(owner).isSelected());
    }
}
