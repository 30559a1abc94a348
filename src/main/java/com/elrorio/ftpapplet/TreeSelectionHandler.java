/*
 * Every selection change is passed unchanged to the editor's static dispatchSelection, which does
 * all the work; this includes a change that clears the selection.
 */
package com.elrorio.ftpapplet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the selected site in the editor.
 */
class TreeSelectionHandler implements TreeSelectionListener {
    final SiteEditorPanel owner;

    TreeSelectionHandler(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent event) {
        SiteEditorPanel.dispatchSelection(owner, event);
    }
}
