/*
 * Menu item that refreshes the owner when executed and registers itself with the owner as a
 * handler.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class RefreshAction extends ActionItemBase implements ActionHandler {

    public RefreshAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.refresh();
    }
}
