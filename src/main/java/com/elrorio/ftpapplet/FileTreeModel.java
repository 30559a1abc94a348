/*
 * Tree model that fills in a node's children on demand. The first getChildCount or getChild call
 * on a node that holds a File lists that folder's subfolders, sorts them with the given sorter and
 * adds them as children. A set remembers the loaded nodes, so each folder is read only once and
 * later changes on disk are not seen.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The folders below the nodes of a tree whose nodes hold files: a folder's folders are read when
 * the tree first asks for them, in the sorter's order. Nodes that hold names have none.
 */
public class FileTreeModel extends DefaultTreeModel {
    private final DefaultTreeSorter sorter;
    private final Set loaded = new HashSet();

    public FileTreeModel(DefaultMutableTreeNode root, DefaultTreeSorter sorter) {
        super(root);
        this.sorter = sorter;
    }

    @Override
    public boolean isLeaf(Object node) {
        Object file = ((DefaultMutableTreeNode) node).getUserObject();
        // The root is never a leaf. Any other node is a leaf unless it holds a directory, so name
        // nodes and plain files show no expander.
        return node != getRoot() && !(file instanceof File && ((File) file).isDirectory());
    }

    @Override
    public int getChildCount(Object node) {
        load((DefaultMutableTreeNode) node);
        return super.getChildCount(node);
    }

    @Override
    public Object getChild(Object node, int index) {
        load((DefaultMutableTreeNode) node);
        return super.getChild(node, index);
    }

    private void load(DefaultMutableTreeNode node) {
        // Set.add returns false for a node already present, so one call both checks whether the
        // node was loaded and marks it as loaded.
        if (!(node.getUserObject() instanceof File) || !loaded.add(node)) {
            return;
        }
        File[] folders = ((File) node.getUserObject()).listFiles(File::isDirectory);
        // listFiles returns null for a folder it cannot read; the node then stays empty and, since
        // it is already marked, is never retried.
        if (folders != null) {
            Arrays.sort(folders, sorter);
            for (int i = 0; i < folders.length; i++) {
                node.add(new DefaultMutableTreeNode(folders[i]));
            }
        }
    }
}
