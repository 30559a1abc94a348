/*
 * An item that registers itself with the frame as a handler; when executed, it asks the frame to
 * let the user pick a folder.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Opens a folder of the active side, picked in a tree.
 */
public class FolderPickerAction extends ActionItemBase implements ActionHandler {

    public FolderPickerAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.pickFolder();
    }
}
