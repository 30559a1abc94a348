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
        SiteEditorPanel.getKeyFileButton(owner).setEnabled(SiteEditorPanel.getKeyFileCheck(owner).isSelected());
        SiteEditorPanel.getKeyFileField(owner).setEnabled(SiteEditorPanel.getKeyFileCheck(owner).isSelected());
        SiteEditorPanel.getKeyPassphraseField(owner).setEnabled(SiteEditorPanel.getKeyFileCheck(owner).isSelected());
    }
}
