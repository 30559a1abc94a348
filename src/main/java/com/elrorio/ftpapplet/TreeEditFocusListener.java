/*
 * Saves a site rename made in the tree's cell editor. focusGained keeps the selected path and a
 * SiteNode built from the selected node. focusLost then reads the editor text and, if it names a
 * known site and differs from the old label, updates the project model, relabels both nodes and
 * saves. Any failure is shown as a message dialog.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

class TreeEditFocusListener implements FocusListener {

    final SiteCellEditor owner;

    TreeEditFocusListener(SiteCellEditor fileTree) {
        this.owner = fileTree;
    }

    private TreePath selectedPath;
    private SiteNode selectedNode;
    private static final String errorMessage = "".intern();

    public void focusGained(FocusEvent event) {
        // Requires a current selection; with no selected path this call fails, and it is not
        // caught.
        selectedPath = FileTreePanel.getTree(owner.panel).getSelectionPath();
        selectedNode = new SiteNode((SiteNode)selectedPath.getLastPathComponent());
    }

    public void focusLost(FocusEvent event) {
        try {
            // Only labels that match a site in the project model are renamed.
            if (FileTreePanel.getProjectModel(owner.panel).findSite(selectedNode.getLabel()) == null) {
                return;
            }
            // The event source must be the editor's DefaultTextField.
            String newlabel =
                    ((DefaultTreeCellEditor.DefaultTextField)event.getSource()).getText();
            SiteNode sn =
                    FileTreePanel.getProjectModel(owner.panel).findSite(selectedNode.getLabel());
            if (newlabel.equals(selectedNode.getLabel())) {
                return;
            }
            // The update is made before either label changes, since it takes the node still
            // holding the old label.
            FileTreePanel.getProjectModel(owner.panel).updateSite(selectedNode, -1, newlabel);
            selectedNode.setLabel(newlabel);
            sn.setLabel(newlabel);
            FileTreePanel.getProjectModel(owner.panel).save();
        } catch (Exception e) {
            // If focusLost runs without a prior focusGained, selectedNode is null and the
            // resulting exception also ends here.
            JOptionPane.showMessageDialog(null, errorMessage);
        }
    }
}
