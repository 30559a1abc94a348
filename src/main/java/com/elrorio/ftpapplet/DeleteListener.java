/*
 * Button handler that, on any action event, calls confirm() on the context that
 * SiteButtonPanel.getContext returns for the held panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteListener implements ActionListener {
    final SiteButtonPanel panel;

    DeleteListener(SiteButtonPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        SiteButtonPanel.getContext(panel).confirm();
    }
}
