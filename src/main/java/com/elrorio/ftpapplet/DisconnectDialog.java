/*
 * Shows a modal confirmation dialog for ending the session, with a localized message above a
 * button panel. The OK button disposes the dialog and then either quits the controller or only
 * disconnects, depending on finishOnClose. The Cancel button only disposes it. The dialog
 * registers itself with the controller when it is built.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ui.layout.table.FormConstraints;
import ui.layout.table.TableLayout;

public class DisconnectDialog extends JDialog implements ActionListener, KeyListener {
   /**
    * Chooses which controller call follows a confirmed OK: quit() when true, disconnect() when
    * false.
    */
   private boolean finishOnClose;
   private SessionController controller;
   private JLabel messageLabel;
   private JPanel contentPanel;
   private JPanel buttonPanel;
   ImageIcon icon;
   /**
    * Resource key, filled once by the static block, that the constructor resolves through
    * controller.getString.
    */
   private static final String messageText;

   public DisconnectDialog(SessionController controller, boolean finishOnClose, JFrame frame, String title) {
      // Passing true makes the dialog modal, so its owner frame is blocked until dispose() runs.
      super(frame, title, true);
      this.controller = controller;
      this.finishOnClose = finishOnClose;
      controller.registerDialog(this);
      this.setBackground(controller.getBackgroundColor());
      this.messageLabel = new JLabel(controller.getString(messageText));
      this.messageLabel.setForeground(controller.getForegroundColor());
      int[] rows = new int[]{11, 0, 11};
      int[] columns = new int[0];
      TableLayout layout = new TableLayout(rows, columns);
      FormConstraints constraints = new FormConstraints();
      this.contentPanel = new JPanel();
      this.contentPanel.setLayout(layout);
      this.buttonPanel = new ButtonPanel(controller, this, this);
      this.contentPanel.add(this.messageLabel, constraints.cell(2, 2));
      this.contentPanel.add(this.buttonPanel, constraints.cell(4, 2, ""));
      this.getContentPane().add(this.contentPanel);
      // pack sizes the dialog to the label and button panel; the constructor never makes it
      // visible, so the caller must.
      this.pack();
   }

   public void actionPerformed(ActionEvent event) {
      this.handleEvent(event);
   }

   public void keyPressed(KeyEvent event) {
   }

   public void keyReleased(KeyEvent event) {
      // Key code 10 is VK_ENTER. handleEvent looks only at the event source, so Enter acts only
      // when that source is an OkButton or CancelButton.
      if (event.getKeyCode() == 10) {
         this.handleEvent(event);
      }

   }

   public void keyTyped(KeyEvent event) {
   }

   /**
    * With flowFlag false: an OkButton source ends the session, a CancelButton source only closes
    * the dialog, and any other source does nothing.
    */
   private void handleEvent(AWTEvent event) {
      boolean flag = SessionController.flowFlag;
      Object source = event.getSource();
      boolean matched = source instanceof OkButton;
      if (!flag) {
         if (matched) {
            // In both branches the dialog is disposed before the controller call, so it is closed
            // before quit or disconnect runs.
            if (this.finishOnClose) {
               this.dispose();
               this.controller.quit();
               return;
            }

            this.dispose();
            this.controller.disconnect();
            return;
         }

         matched = source instanceof CancelButton;
      }

      if (matched) {
         this.dispose();
      }

   }

   // Decodes the message key with a five-value XOR key.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int key;

      for (int index = 0; length > index; ++index) {
         // Each character is XORed with a key chosen by its position mod 5, so the key repeats
         // every five characters.
         switch (index % 5) {
         case 0:
            key = 62;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 61;
            break;
         case 3:
            key = 126;
            break;
         default:
            key = 49;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      messageText = (new String(chars)).intern();
   }
}
