/*
 * A menu item that registers itself with the window as a handler; when it is executed, it calls
 * the window's makeFolder, which asks for the new folder's name.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Makes a folder in the folder of the active list.
 */
public class NewFolderAction extends ActionItemBase implements ActionHandler {

    public NewFolderAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.makeFolder();
    }
}
