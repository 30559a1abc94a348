/*
 * Orders nodes under the root by label and saves the repository whenever a label is edited in
 * place. After saving, it points the editor panel, if one is set, at the renamed site.
 */
package com.elrorio.ftpapplet;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of the saved sites under the root node, in the order of their labels.
 */
public class SiteTreeModel extends DefaultTreeModel {
    private final SiteRepository repository;
    private SiteEditorPanel editorPanel;

    /** The tree of the repository's sites, under its root. */
    public SiteTreeModel(SiteRepository repository, SiteNode root) {
        super(root);
        this.repository = repository;
    }

    /** Puts a new site under the root at the place of its label. */
    public SiteNode addSiteNode(SiteNode site) {
        // insertNodeInto fires the insertion event, so the view updates. The repository's own list
        // is not touched here.
        insertNodeInto(site, (SiteNode) getRoot(), getInsertionIndex(site.getLabel()));
        return site;
    }

    /** The index of the site under the root. */
    public int indexOf(SiteNode site) {
        return ((SiteNode) getRoot()).getIndex(site);
    }

    /** The index under the root that a site with the label takes. */
    public int getInsertionIndex(String label) {
        SiteNode root = (SiteNode) getRoot();
        int index = 0;
        // The loop walks past every child whose label is less than or equal to the new one,
        // ignoring case. For children "alpha", "Beta" and "delta" and the label "beta", it stops
        // at index 2, after its equal. A null label on either side throws NullPointerException.
        while (index < root.getChildCount()
                && ((SiteNode) root.getChildAt(index)).getLabel().compareToIgnoreCase(label) <= 0) {
            index++;
        }
        return index;
    }

    /** The editor that shows the site of a new label. */
    public void setEditorPanel(SiteEditorPanel editorPanel) {
        this.editorPanel = editorPanel;
    }

    /** A site gets a new label, and the repository is saved. */
    @Override
    public void valueForPathChanged(TreePath path, Object value) {
        SiteNode site = (SiteNode) path.getLastPathComponent();
        // The label is set directly rather than through the superclass, which would replace the
        // node's user object.
        site.setLabel(value.toString());
        nodeChanged(site);
        try {
            // The repository's save writes its own site objects, so the new label reaches the file
            // only when this node is one of them. A failure is printed only.
            repository.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (editorPanel != null) {
            editorPanel.setCurrentSite(site);
        }
    }
}
