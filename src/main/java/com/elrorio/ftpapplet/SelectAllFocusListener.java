/*
 * On focus gain, selects all text in the TextInputPanel's text field, so new typing replaces the
 * old contents.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectAllFocusListener extends FocusAdapter {
   final TextInputPanel owner;

   SelectAllFocusListener(TextInputPanel owner) {
      this.owner = owner;
   }

   public void focusGained(FocusEvent event) {
      TextInputPanel.getTextField(this.owner).selectAll();
   }
}
