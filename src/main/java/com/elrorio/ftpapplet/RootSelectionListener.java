/*
 * Notifies the panel's listeners whenever the selection moves to the root of the tree.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class RootSelectionListener implements TreeSelectionListener {

    final FileTreePanel owner;

    RootSelectionListener(FileTreePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent tse) {
        // Every node in the tree must be a SiteNode for this cast to hold.
        SiteNode sn = (SiteNode)tse.getPath().getLastPathComponent();
        if (sn.isRoot()) {
            FileTreePanel.fireNotifyListeners(owner);
        }
    }
}
