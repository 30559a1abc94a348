package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
   final ActionPanel owner;

   ActionForwarder(ActionPanel owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      ActionPanel.performAction(this.owner);
   }
}
