/*
 * The remote-side file table: it installs a TreeListTable over the inherited model and registers
 * itself with the owner as the remote view.
 */
package com.elrorio.ftpapplet;

import java.util.Properties;

/**
 * The remote file list. It is filled once a remote session lists a folder; a folder opens on a
 * double click, and the parent entry goes up.
 */
public class TransferPanel extends FileTablePanel {
    public TransferPanel(ApplicationFrame owner, Properties settings) {
        super(owner);
        install(new TreeListTable(this, model));
        owner.setRemoteView(this);
    }

    /**
     * Entries of any other kind are ignored; only folders are handed by name to the owner's
     * openFolder.
     */
    void open(FileEntry entry) {
        if (entry.getType() == FileEntry.KIND_FOLDER) {
            owner.openFolder(entry.getName());
        }
    }
}
