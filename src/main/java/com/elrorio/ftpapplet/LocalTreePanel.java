/*
 * Local file list built on FileTablePanel, with a combo box of roots above it. The owner frame
 * calls showRoots and showDirectory. Choosing a root or opening a folder never changes the
 * directory here; it only asks the owner through setLocalDirectory.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JComboBox;

/**
 * The local file list: the entries of one folder, and the roots of the file system to choose from.
 */
public class LocalTreePanel extends FileTablePanel {
    private final JComboBox roots = new JComboBox();
    private File directory;

    public LocalTreePanel(ApplicationFrame owner, Properties settings) {
        super(owner);
        install(new FileListTable(this, model));
        roots.addActionListener(e -> {
            File root = (File) roots.getSelectedItem();
            // A chosen root is applied only when the current folder lies outside it; choosing /
            // while in /home does nothing.
            if (root != null && (directory == null || !directory.toPath().startsWith(root.toPath()))) {
                owner.setLocalDirectory(root);
            }
        });
        add(roots, BorderLayout.NORTH);
        owner.setLocalView(this);
    }

    /** Offers the roots that the controller found. */
    void showRoots() {
        roots.removeAllItems();
        // The roots are the keys of the table that the owner returns from getSelectedFiles, in
        // that table's enumeration order.
        for (Enumeration e = owner.getSelectedFiles().keys(); e.hasMoreElements();) {
            roots.addItem(e.nextElement());
        }
    }

    /** Lists a folder. */
    void showDirectory(File dir) {
        directory = dir;
        // The parent entry appears only when the folder has a parent, so a root shows none.
        showFiles(dir.listFiles(), dir.getParentFile() != null);
    }

    void open(FileEntry entry) {
        // The parent entry is recognised by its name. A folder opens as a child of the current
        // directory, and a plain file does nothing.
        if (entry.getName().equals("..")) {
            owner.setLocalDirectory(directory.getParentFile());
        } else if (entry.getType() == FileEntry.KIND_FOLDER) {
            owner.setLocalDirectory(new File(directory, entry.getName()));
        }
    }
}
