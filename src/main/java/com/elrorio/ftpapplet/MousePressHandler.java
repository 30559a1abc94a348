/*
 * Gives an IconButton press-and-release behaviour. A press marks the button pressed and armed and
 * repaints it. A release clears both flags, and if the button was armed and enabled, it sends one
 * ACTION_PERFORMED event to each of its listeners.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Presses an IconButton, and fires its action when the mouse is released over it.
 */
public class MousePressHandler extends MouseAdapter {
    final IconButton button;

    public MousePressHandler(IconButton button) {
        this.button = button;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        button.pressed = true;
        button.armed = true;
        button.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // The decision is read before the flags are cleared below; reading it afterwards would
        // always find the button unarmed.
        boolean fire = button.armed && button.isEnabled();
        button.pressed = false;
        button.armed = false;
        button.repaint();
        if (fire) {
            ActionEvent action = new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "");
            // The listener vector is cloned, so a listener that adds or removes listeners while it
            // handles this event does not change the loop that is running.
            for (Enumeration e = ((java.util.Vector) button.listeners.clone()).elements(); e.hasMoreElements();) {
                ((ActionListener) e.nextElement()).actionPerformed(action);
            }
        }
    }
}
