package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class MouseDragHandler extends MouseMotionAdapter {
    final ToolButton panel;

    public MouseDragHandler(ToolButton panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        Point point = event.getPoint();
        if (point.x < panel.buttonWidth && point.y < panel.buttonHeight && point.x > 0 && point.y > 0 && panel.pressed) {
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
