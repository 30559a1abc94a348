/*
 * Button handler that closes the panel's context. It looks the context up through
 * SiteButtonPanel.getContext, calls setVisible(false) on it and then dispose().
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DismissListener implements ActionListener {
    final SiteButtonPanel panel;

    DismissListener(SiteButtonPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        SiteButtonPanel.getContext(panel).setVisible(false);
        SiteButtonPanel.getContext(panel).dispose();
    }
}
