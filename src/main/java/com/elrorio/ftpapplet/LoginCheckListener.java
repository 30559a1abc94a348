/*
 * Enables the editor's password field exactly when the login check box is selected, and disables
 * it otherwise, reading the box on each click.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enables the password field when the password login is on.
 */
class LoginCheckListener implements ActionListener {
    final SiteEditorPanel owner;

    LoginCheckListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        SiteEditorPanel.passwordFieldOf(owner).setEnabled(SiteEditorPanel.loginCheckOf(owner).isSelected());
    }
}
