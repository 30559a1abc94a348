/*
 * Button that applies either the owner's exclusive or non-exclusive action, chosen once when it is
 * built.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ToggleAction extends ActionButtonBase implements ActionHandler
{
    /**
     * Fixed at construction.
     */
    boolean exclusive = false;

    public ToggleAction(ActionListener listener, ApplicationFrame owner, String text, boolean exclusive) {
        super(listener, owner, text);
        this.exclusive = exclusive;
        this.owner = owner;
    }

    public void execute() {
        if (!exclusive) {
            owner.applyNonExclusive();
            return;
        }
        owner.applyExclusive();
    }
}
