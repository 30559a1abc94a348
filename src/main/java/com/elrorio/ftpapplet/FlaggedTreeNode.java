/*
 * Swing tree node holding one boolean flag beside its user object, plus the FileBrowserDialog
 * passed at construction.
 */
package com.elrorio.ftpapplet;

import javax.swing.tree.DefaultMutableTreeNode;

class FlaggedTreeNode extends DefaultMutableTreeNode {
   private boolean flagged;
   final FileBrowserDialog owner;

   public FlaggedTreeNode(FileBrowserDialog owner, Object userObject) {
      super(userObject);
      // Every new node starts unflagged.
      this.flagged = false;
      this.owner = owner;
   }

   public void setFlagged(boolean flagged) {
      this.flagged = flagged;
   }

   public boolean isFlagged() {
      return this.flagged;
   }
}
