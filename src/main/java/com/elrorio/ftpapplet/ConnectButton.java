/*
 * A window button that registers itself with the owner as a handler and runs owner.connect when
 * executed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * The button that connects to the server.
 */
public class ConnectButton extends ActionItemBase implements ActionHandler {
    public ConnectButton(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    /** Connects to the host and port of the fields. */
    public void execute() {
        owner.connect();
    }
}
