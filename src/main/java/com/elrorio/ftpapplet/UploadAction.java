/*
 * A menu or toolbar action that registers itself with the owner window as a handler when it is
 * built. When it runs, it calls the window's upload.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Uploads the local list's selected files and folders into the remote folder.
 */
public class UploadAction extends ActionItemBase implements ActionHandler {

    public UploadAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.upload();
    }
}
