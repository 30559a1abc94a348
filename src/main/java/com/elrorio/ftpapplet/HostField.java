/*
 * A label above a text field, both coloured from the owner frame. Pressing Enter in the field
 * sends the listener an event whose source is this panel, which implements ActionHandler, rather
 * than the field. execute then asks the owner to connect.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled text field for the server's host; Enter hands the field to the listener.
 */
public class HostField extends JPanel implements ActionHandler {
    protected final ApplicationFrame owner;
    protected final JTextField field;

    public HostField(ActionListener listener, ApplicationFrame owner, String label) {
        // The public constructor also hands the field to the owner as its host field; the
        // protected constructor does not.
        this(listener, owner, label, 15);
        owner.setHostField(field);
    }

    protected HostField(ActionListener listener, ApplicationFrame owner, String label, int columns) {
        super(new BorderLayout());
        this.owner = owner;
        field = new JTextField(columns);
        // Rewraps the field's event with this panel as the source, keeping the original id and
        // command.
        field.addActionListener(e -> listener.actionPerformed(new ActionEvent(this, e.getID(), e.getActionCommand())));
        JLabel text = new JLabel(label);
        text.setForeground(owner.getForegroundColor());
        add(text, BorderLayout.NORTH);
        add(field, BorderLayout.CENTER);
        setBackground(owner.getBackgroundColor());
    }

    /** Enter connects to the host and port of the fields. */
    public void execute() {
        owner.connect();
    }
}
