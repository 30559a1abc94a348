/*
 * Keeps the editor's check field and check button enabled exactly while the secondary check box is
 * selected, reading the box's state once for each of the two.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryCheckListener implements ActionListener {
   final SiteEditorPanel owner;

   SecondaryCheckListener(SiteEditorPanel owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      SiteEditorPanel.checkFieldOf(this.owner).setEnabled(SiteEditorPanel.secondaryCheckOf(this.owner).isSelected());
      SiteEditorPanel.checkButtonOf(this.owner).setEnabled(SiteEditorPanel.secondaryCheckOf(this.owner).isSelected());
   }
}
