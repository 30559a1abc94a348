package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.filechooser.FileSystemView;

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
        for (Enumeration e = owner.getSelectedFiles().keys(); e.hasMoreElements();) {
            roots.addItem(e.nextElement());
        }
    }

    /** Lists a folder. */
    void showDirectory(File dir) {
        directory = dir;
        Vector entries = new Vector();
        File[] files = dir.listFiles();
        FileSystemView view = FileSystemView.getFileSystemView();
        for (int i = 0; files != null && i < files.length; i++) {
            FileEntry entry = new FileEntry(files[i].getName(),
                    files[i].isDirectory() ? FileEntry.KIND_FOLDER : FileEntry.KIND_FILE, 0, i);
            if (!files[i].isDirectory()) {
                entry.setSize(Long.valueOf(files[i].length()));
            }
            entry.setModified(new Date(files[i].lastModified()));
            Icon icon = view.getSystemIcon(files[i]);
            if (icon instanceof ImageIcon) {
                entry.setIcon((ImageIcon) icon);
            }
            entries.addElement(entry);
        }
        model.setEntries(entries, dir.getParentFile() == null ? null : new FileEntry("..", FileEntry.KIND_FOLDER, 0, -1));
    }

    void open(FileEntry entry) {
        if (entry.getName().equals("..")) {
            owner.setLocalDirectory(directory.getParentFile());
        } else if (entry.getType() == FileEntry.KIND_FOLDER) {
            owner.setLocalDirectory(new File(directory, entry.getName()));
        }
    }
}
