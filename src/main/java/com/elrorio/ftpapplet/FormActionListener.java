/*
 * Each action event drives the LoginDialog through three static steps, prepare, perform and
 * complete, always in that order.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FormActionListener implements ActionListener
{
   final LoginDialog panel;

   FormActionListener(LoginDialog panel)
   {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent e)
   {
      LoginDialog.prepareAction(panel);
      LoginDialog.performAction(panel);
      LoginDialog.completeAction(panel);
   }
}
