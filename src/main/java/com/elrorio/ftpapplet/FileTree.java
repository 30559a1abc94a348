/*
 * A plain JTree built over the given FileTreeModel.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTree;

/**
 * The tree of the folder picker.
 */
public class FileTree extends JTree {
    public FileTree(FileBrowserDialog dialog, FileTreeModel model) {
        super(model);
    }
}
