/*
 * A check box painted in the controller's background colour that calls onToggle with itself on
 * every click. Subclasses override onToggle to act on the change, and applyState changes only the
 * mark.
 */
package com.elrorio.ftpapplet;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * An on/off option of the window; a click hands the change to onToggle.
 */
public class OptionBase extends JCheckBox {
    protected SessionController owner;

    public OptionBase(SessionController owner) {
        this.owner = owner;
        setBackground(owner.getBackgroundColor());
        addActionListener(e -> onToggle(this));
    }

    /** Shows the state without a change. */
    public void applyState(boolean state) {
        // setSelected fires no action event, so onToggle does not run for a state set here.
        setSelected(state);
    }

    protected void onToggle(JComponent component) {
    }
}
