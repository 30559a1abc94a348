/*
 * Renders folder-picker nodes with the default tree look, then sets the icon the dialog supplies.
 * For a File node that is not flagged, it also replaces the text with the file's name.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a node of the folder picker with the dialog's icon: a root by its path, a folder below it
 * by its name.
 */
public class FileTreeCellRenderer extends DefaultTreeCellRenderer {
    private final FileBrowserDialog dialog;

    public FileTreeCellRenderer(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean focus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
        Object file = ((DefaultMutableTreeNode) value).getUserObject();
        // An unflagged File node shows only the last part of its path, so a folder at /home/docs
        // shows "docs". A flagged node keeps the default text, which is the node's toString.
        if (file instanceof File && !(value instanceof FlaggedTreeNode && ((FlaggedTreeNode) value).isFlagged())) {
            setText(((File) file).getName());
        }
        // Every node gets the same dialog icon, whether it is expanded or a leaf.
        setIcon(FileBrowserDialog.iconOf(dialog));
        return this;
    }
}
