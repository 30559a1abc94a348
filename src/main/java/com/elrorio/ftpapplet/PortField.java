/*
 * A HostField with a five-column text field, which it hands to the window as the port field that
 * connect parses.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * A labelled text field for the server's port.
 */
public class PortField extends HostField {
    public PortField(ActionListener listener, ApplicationFrame owner, String label) {
        super(listener, owner, label, 5);
        owner.setPortField(field);
    }
}
