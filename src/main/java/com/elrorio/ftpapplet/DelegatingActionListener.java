/*
 * Passes every action event unchanged to the dialog's onEvent method, so that dialog handles the
 * event itself.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final FileBrowserDialog delegate;

    DelegatingActionListener(FileBrowserDialog delegate) {
        this.delegate = delegate;
    }

    public void actionPerformed(ActionEvent e) {
        delegate.onEvent(e);
    }
}
