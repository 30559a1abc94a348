/*
 * Radio button that switches the owner into local mode when executed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class LocalModeButton extends JRadioButton implements ActionHandler {

    private ApplicationFrame owner;
    private static final String text = "".intern();

    /**
     * The label comes from the owner's getString lookup and the button starts unselected; the
     * owner is given both this handler and the button group, and supplies the colours.
     */
    public LocalModeButton(ItemListener listener, ApplicationFrame owner, ButtonGroup bg) {
        super(owner.getString(text), false);
        addItemListener(listener);
        this.owner = owner;
        owner.registerHandler(this);
        owner.addButtonGroup(bg);
        setBackground(owner.getBackgroundColor());
        setForeground(owner.getForegroundColor());
    }

    public void execute() {
        owner.switchToLocalMode();
    }
}
