/*
 * Action button that opens a login dialog for the session when performed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class DialogLauncherAction extends ActionButtonBase implements ActionSource {

  
    public DialogLauncherAction(ActionListener listener,
                                SessionController context,
                                String name) {

        super(listener, context, name);

    }//constructor


    public void perform() {

        // Each call builds a fresh dialog; the cast throws ClassCastException unless getFrame
        // returns a JFrame.
        new LoginDialog(owner, (JFrame)owner.getFrame());

    }//perform


}//DialogLauncherAction
