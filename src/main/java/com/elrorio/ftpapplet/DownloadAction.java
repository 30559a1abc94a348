/*
 * An action item that registers itself with its ApplicationFrame as a handler when built and, when
 * executed, calls the frame's download().
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Downloads the remote list's selected entries into the local folder.
 */
public class DownloadAction extends ActionItemBase implements ActionHandler {

    public DownloadAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.download();
    }
}
