package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FormActionListener implements ActionListener
{
   final ActionPanel panel;

   FormActionListener(ActionPanel panel)
   {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent e)
   {
      ActionPanel.prepareAction(panel);
      ActionPanel.performAction(panel);
      ActionPanel.completeAction(panel);
   }
}
