/*
 * Flips a button's icon between a down and an up triangle on each click.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class ToggleIconListener implements ActionListener {

	int n = 0;
	TriangleIcon i0 = new TriangleIcon(TriangleIcon.DOWN);
	TriangleIcon i1 = new TriangleIcon(TriangleIcon.UP);

    public void actionPerformed(ActionEvent ae) {
    	JButton b = (JButton)ae.getSource();
		// Click 1 gives n=1 (up) and click 2 gives n=2 (down); parity still alternates if n wraps
		// past Integer.MAX_VALUE.
		n++;
		if ( (n % 2) != 0) {
			b.setIcon(i1);
		} else {
			b.setIcon(i0);
		}
    }
}
