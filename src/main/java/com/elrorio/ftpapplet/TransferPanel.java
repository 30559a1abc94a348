package com.elrorio.ftpapplet;

import java.util.Properties;

/**
 * The remote file list. It is filled once a remote session lists a folder.
 */
public class TransferPanel extends FileTablePanel {
    public TransferPanel(ApplicationFrame owner, Properties settings) {
        super(owner);
        install(new TreeListTable(this, model));
        owner.setRemoteView(this);
    }

    void open(FileEntry entry) {
        // remote folders open through a remote session
    }
}
