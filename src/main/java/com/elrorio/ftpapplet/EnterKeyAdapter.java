/*
 * Forwards a released Enter key to the owning FileBrowserDialog through onEvent and ignores the
 * release of any other key.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyAdapter extends KeyAdapter
{
   final FileBrowserDialog dialog;

   EnterKeyAdapter(FileBrowserDialog dialog)
   {
      super();
      this.dialog = dialog;
   }

   @Override
   public void keyReleased(KeyEvent e)
   {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
         dialog.onEvent(e);
      }
   }
}
