/*
 * Exit button: when the owner's container is a JFrame it hides and disposes the frame, then ends
 * the JVM.
 */
package com.elrorio.ftpapplet;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class ExitAction extends ActionButtonBase implements ActionHandler {

    public ExitAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
    }

    public void execute() {
        Container c = owner.getContainer();
        // In any other container, such as an applet, nothing happens.
        if (!(c instanceof JFrame)) {
            return;
        }
        JFrame f = (JFrame) c;
        f.setVisible(false);
        f.dispose();
        // Exit status 1, not 0.
        System.exit(1);
    }
}
