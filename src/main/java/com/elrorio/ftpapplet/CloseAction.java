/*
 * Menu item that closes the owner frame when executed and registers itself with the owner as a
 * handler.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class CloseAction extends ActionItemBase implements ActionHandler {

    public CloseAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.close();
    }
}
