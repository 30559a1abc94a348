/*
 * Hands each action event to LoginDialog.performAction for the dialog it was built with, ignoring
 * the event itself.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
   final LoginDialog owner;

   ActionForwarder(LoginDialog owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent event) {
      LoginDialog.performAction(this.owner);
   }
}
