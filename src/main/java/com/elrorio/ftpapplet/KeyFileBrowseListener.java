/*
 * Opens a file chooser for files only, placed over the editor's parent. When the user approves, it
 * writes the chosen file's absolute path into the key-file field; when the user cancels, the field
 * is left as it was.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Lets the user choose the key file.
 */
class KeyFileBrowseListener implements ActionListener {
    final SiteEditorPanel owner;

    KeyFileBrowseListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(owner.getParent()) == JFileChooser.APPROVE_OPTION) {
            SiteEditorPanel.keyFileFieldOf(owner).setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
