package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DismissListener implements ActionListener {
    final ActionPanel2 panel;

    DismissListener(ActionPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ActionPanel2.getContext(panel).setVisible(false);
        ActionPanel2.getContext(panel).dispose();
    }
}
