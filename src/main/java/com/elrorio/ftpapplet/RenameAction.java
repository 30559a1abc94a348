/*
 * A menu item registered with the window as a handler; executing it opens the window's prompt for
 * a new name for the selected entry of the active list.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Gives the selected entry of the active list a new name.
 */
public class RenameAction extends ActionItemBase implements ActionHandler {

    public RenameAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.renameSelected();
    }
}
