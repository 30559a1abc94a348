/*
 * On an action event, opens a file chooser that allows only plain files. If the user approves, it
 * writes the chosen file's absolute path into the panel's text field, reached through
 * SiteEditorPanel.checkFieldOf.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class FileBrowseListener implements ActionListener
{
   final SiteEditorPanel panel;

   FileBrowseListener(SiteEditorPanel panel)
   {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent e)
   {
      JFileChooser fc = new JFileChooser();
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // The dialog is parented on the panel's container. Cancel or error leaves the text field
      // unchanged.
      int returnVal = fc.showOpenDialog(panel.getParent());
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
         File file = fc.getSelectedFile();
         SiteEditorPanel.checkFieldOf(panel).setText(file.getAbsolutePath());
      }
   }
}
