/*
 * A window button that registers itself with the owner as a handler and calls owner.deleteSelected
 * when executed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Deletes the selected entries of the active list, after a confirmation.
 */
public class DeleteAction extends ActionItemBase implements ActionHandler {

    public DeleteAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.deleteSelected();
    }
}
