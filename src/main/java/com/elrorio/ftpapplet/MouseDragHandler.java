/*
 * Keeps an IconButton's armed flag in step with whether a drag stays inside the button while it is
 * pressed, repainting only when the flag changes.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class MouseDragHandler extends MouseMotionAdapter {
    final IconButton panel;

    public MouseDragHandler(IconButton panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        Point point = event.getPoint();
        // The bounds are strict: with width 20, only x from 1 to 19 counts as inside.
        if (point.x < panel.width && point.y < panel.height && point.x > 0 && point.y > 0 && panel.pressed) {
            if (!panel.armed) {
                panel.armed = true;
                panel.repaint();
            }
        }
        else {
            if (!panel.armed) {
                return;
            }
            panel.armed = false;
            panel.repaint();
        }
    }
}
