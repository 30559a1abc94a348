/*
 * A radio button with the translated "Remote" text that starts unselected. It joins the window's
 * handlers and button groups and takes the window's colours. When executed while selected, it
 * switches the window to remote mode; executed while unselected, it does nothing.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Makes the remote view the one that the actions work on.
 */
public class RemoteModeButton extends JRadioButton implements ActionHandler {
    private final ApplicationFrame owner;

    public RemoteModeButton(ItemListener listener, ApplicationFrame owner, ButtonGroup group) {
        super(owner.getString("Remote"), false);
        addItemListener(listener);
        this.owner = owner;
        owner.registerHandler(this);
        // Registering the group lets setToolbarEnabled enable or disable every button in it
        // together.
        owner.addButtonGroup(group);
        setBackground(owner.getBackgroundColor());
        setForeground(owner.getForegroundColor());
    }

    public void execute() {
        if (isSelected()) {
            owner.switchToRemoteMode();
        }
    }
}
