package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckBoxToggleListener implements ActionListener {
   final SiteEditorPanel owner;

   CheckBoxToggleListener(SiteEditorPanel owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      SiteEditorPanel.getSecondaryField(this.owner).setEnabled(SiteEditorPanel.getSecondaryCheck(this.owner).isSelected());
      SiteEditorPanel.getSecondaryButton(this.owner).setEnabled(SiteEditorPanel.getSecondaryCheck(this.owner).isSelected());
   }
}
