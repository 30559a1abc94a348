/*
 * Installs a focus listener on the text field that Swing's default tree editor creates, so that
 * leaving the field triggers TreeEditFocusListener. The panel field is kept for that listener to
 * use.
 */
package com.elrorio.ftpapplet;

import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits a site's label in the tree; when its field loses the focus, the repository takes the new
 * label (TreeEditFocusListener).
 */
public class SiteCellEditor extends DefaultTreeCellEditor {
    final FileTreePanel panel;

    public SiteCellEditor(FileTreePanel panel, JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
        this.panel = panel;
    }

    @Override
    protected TreeCellEditor createTreeCellEditor() {
        // DefaultTreeCellEditor's constructor calls this method during super(...), so panel is
        // still null at this point. The cast holds because the base class wraps a text field in a
        // DefaultCellEditor.
        DefaultCellEditor editor = (DefaultCellEditor) super.createTreeCellEditor();
        editor.getComponent().addFocusListener(new TreeEditFocusListener(this));
        return editor;
    }
}
