/*
 * A label on the left with a caller-supplied text field filling the rest, coloured from the owning
 * SessionController. A SelectAllFocusListener that is given this panel is attached to the field.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled text field; its text is selected when it takes the focus.
 */
public class TextInputPanel extends JPanel {
    private final JTextField field;

    public TextInputPanel(SessionController owner, String label, JTextField field) {
        super(new BorderLayout());
        this.field = field;
        setBackground(owner.getBackgroundColor());
        JLabel text = new JLabel(label);
        text.setForeground(owner.getForegroundColor());
        add(text, BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
        field.addFocusListener(new SelectAllFocusListener(this));
    }

    /**
     * Static accessor, so code holding only the panel can reach its field.
     */
    static JTextField getTextField(TextInputPanel panel) {
        return panel.field;
    }
}
