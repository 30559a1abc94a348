/*
 * Lets the user pick a local directory with a Swing file chooser and writes its absolute path into
 * the owning SiteEditorPanel's proxy field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class BrowseAction implements ActionListener {
    final SiteEditorPanel owner;

    BrowseAction(SiteEditorPanel owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
        JFileChooser jfc=new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only an approved choice changes the field; cancelling or closing the chooser leaves its
        // current text as it was.
        if (JFileChooser.APPROVE_OPTION==jfc.showOpenDialog(owner.getParent())) {
            File sf=jfc.getSelectedFile();
            SiteEditorPanel.proxyFieldOf(owner).setText(sf.getAbsolutePath());
        }
    }
}
