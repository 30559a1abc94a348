package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * An icon implementation which draws a triangle in either the up or down
 * position.
 *
 */
public class TriangleIcon implements Icon, Serializable {

    /** Code used to draw the triangle in the up position */
    public static final int UP = 1;

    /** Code used to draw the triangle in the down position */
    public static final int DOWN = 0;

    private static final double SIN60 = 0.8660254037844386;

    // triangle side length
    private double size = (double) 16;
    private Color baseColor = UIManager.getColor("");
    private Color armedColor = UIManager.getColor("");
    private Color lightColor = Color.white;
    private int direction = DOWN;

    private int yOffset, height, width, halfWidth;

    /**
     * Constructs a triangle icon with the specified triangle direction
     * constant.
     *
     * @param direction
     *            either UP or DOWN from TriangleIcon
     */
    public TriangleIcon(int direction) {
        this(10, direction);
    }

    /**
     * Constructs a triangle icon with the specified triangle size and
     * direction.
     *
     * @param size
     *            length of one side of the triangle. Must be at least 8.
     * @param direction
     *            either UP or DOWN from TriangleIcon
     *
     * @exception IllegalArgumentException
     *                if size is less than 8 or greater than Integer.MAX_VALUE
     */
    public TriangleIcon(double size, int direction) {
        if (size < 8 || size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("");
        }
        this.size = size;
        width = (int) size;
        height = (int) (SIN60 * size);
        yOffset = (int) ((size - size*SIN60)/2.0);
        halfWidth = (int)(.5 * size);
        this.direction = (direction == DOWN) ? DOWN : UP;
    }

    public void paintIcon(Component c, java.awt.Graphics g, int x, int y) {
        Color color = baseColor;
        if (c instanceof AbstractButton) {
            AbstractButton b = (AbstractButton)c;
            ButtonModel model = b.getModel();
            if (model.isArmed()) {
                color = armedColor;
            }
            y += yOffset;
        } else {
            y += yOffset;
        }

        int bottom = y + height;
        int right = x + width;
        int mid = x + halfWidth;

        if (direction == DOWN) {
            g.setColor(lightColor);
            g.drawLine(x, bottom, right, bottom);
            g.drawLine(right, bottom, mid, y);

            g.setColor(color);
            g.drawLine(mid, y, x, bottom);
        } else {
            g.setColor(color);
            g.drawLine(x, y, right, y);
            g.drawLine(x, y, mid, bottom);

            g.setColor(lightColor);
            g.drawLine(mid, bottom, right, y);
        }
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return width;
    }

    public static void main(String[] args) throws Exception {
        JFrame f = new JFrame();

        JButton b = new JButton("");
        f.setSize(200,200);
        f.setContentPane(new JPanel());
        f.getContentPane().add(b);
        b.addActionListener(new ToggleIconListener());
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}
