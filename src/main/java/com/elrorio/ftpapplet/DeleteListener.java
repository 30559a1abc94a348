package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteListener implements ActionListener {
    final ActionPanel2 panel;

    DeleteListener(ActionPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ActionPanel2.getContext(panel).confirm();
    }
}
