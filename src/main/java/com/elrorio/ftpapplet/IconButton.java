/*
 * Draws a clickable image button on an AWT Canvas and picks a normal, pressed or disabled icon
 * each time it paints. The constructor attaches a MousePressHandler and a MouseDragHandler, each
 * given this button, and action listeners are kept in a Vector. The size comes from the normal
 * icon, so setIcons has to run before setSize in the constructor, or width and height would still
 * be 0.
 */
package com.elrorio.ftpapplet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

public class IconButton extends Canvas {
    int width,height;
    boolean armed=false,
        pressed=false,
        enabled=true;
    ImageIcon normalIcon;
    ImageIcon pressedIcon;
    ImageIcon disabledIcon;
    protected java.util.Vector listeners=new java.util.Vector();

	public IconButton(ImageIcon normal,ImageIcon pressed) {
        setIcons(normal,pressed);
        setSize(width,height);
        this.addMouseListener(new MousePressHandler(this));
        this.addMouseMotionListener(new MouseDragHandler(this));
	}

    public void setIcons(ImageIcon normal,ImageIcon pressed) {
        normalIcon=normal;
        pressedIcon=pressed;
        disabledIcon=new ImageIcon(normalIcon.getImage());
        width=normal.getIconWidth();
        height=normal.getIconHeight();
    }

    /**
     * Nothing is drawn while SessionController.disabled is set; otherwise pressed is checked
     * before enabled, so a pressed button shows the pressed icon even when it is disabled.
     */
    public void paint(Graphics g) {
        if (SessionController.disabled) {
            return;
        }
        if (pressed) {
            g.drawImage(pressedIcon.getImage(),0,0,this);
            return;
        }
        if (enabled) {
            g.drawImage(normalIcon.getImage(),0,0,this);
            return;
        }
        g.drawImage(disabledIcon.getImage(),0,0,this);
    }

    /**
     * Keeps the flag in this class rather than in Component and repaints, so that paint can pick
     * the matching icon.
     */
    public void setEnabled(boolean value) {
        enabled=value;
        this.repaint();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addActionListener(ActionListener listener) {
        listeners.addElement(listener);
    }

    public void removeActionListener(ActionListener listener) {
        listeners.removeElement(listener);
    }

	public Dimension getPreferredSize() {
	  return new Dimension(normalIcon.getIconWidth(),normalIcon.getIconHeight());
	}

	public Dimension getMinimumSize() {
	  return getPreferredSize();
	}
}
