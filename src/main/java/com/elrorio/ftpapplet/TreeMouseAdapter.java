/*
 * Forwards the event to the dialog's onEvent only when the click count is exactly two, so single
 * and triple clicks do nothing.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click in the folder picker's tree picks the folder.
 */
class TreeMouseAdapter extends MouseAdapter {
    final FileBrowserDialog dialog;

    TreeMouseAdapter(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
            dialog.onEvent(event);
        }
    }
}
