/*
 * Button whose execute() calls owner.refresh(), the same call RefreshAction makes.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class SaveAction extends ActionButtonBase implements ActionHandler
{
    public SaveAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        this.owner = owner;
    }

    public void execute() {
        owner.refresh();
    }
}
