/*
 * Builds the button area of the site manager from the dialog's settings. It has an optional row of
 * mode buttons and an always-present OK/Cancel row, and takes its labels from a decoded string
 * table passed through settings.localize. Every listener receives the panel itself and reaches the
 * buttons and the dialog only through the static accessors at the end. selectionListener and
 * changeListener are created only when mode editing is enabled, and SiteDialog reads both fields
 * right after construction to register them with its tree.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionListener;

public class SiteButtonPanel extends JPanel {
    /**
     * The four mode buttons stay null unless settings.hasModeButtons() is true when buildLayout
     * runs.
     */
    private JButton primaryButton;
    private JButton editButton;
    private JButton deleteButton;
    private JButton moveButton;

    private JButton okButton;
    private JButton cancelButton;

    private SiteDialog context;

    /**
     * Stays null unless mode editing is enabled, and SiteDialog passes it to the tree as a refresh
     * listener either way.
     */
    protected Command changeListener = null;
    protected TreeSelectionListener selectionListener = null;

    /**
     * The indexes are fixed by buildLayout: 3, 4, 7 and 0 label the mode buttons, 1 and 2 label OK
     * and Cancel, and 6 and 5 give the BorderLayout places of the two rows.
     */
    private static final String[] strings;

    static {
        // This runs once at class load, so the table is ready before any constructor calls
        // buildLayout.
        String[] values = new String[8];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        values[5] = decode("");
        values[6] = decode("");
        values[7] = decode("");
        strings = values;
    }

    /**
     * Reverses the repeating five-value XOR mask applied to embedded string constants.
     */
    private static String decode(String encoded) {
        // The key cycles with the character's position, so the character at index 7 uses the key
        // for 7 % 5 = 2, the third value. Because XOR undoes itself, the same routine both applies
        // and removes the mask. Interning the result makes equal constants share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public SiteButtonPanel(SiteDialog context) {
        this.context = context;
        // The context must be assigned first, because buildLayout and the background call both
        // read context.settings.
        buildLayout();
        this.setBackground(this.context.settings.getPanelBackground());

    }

    private void buildLayout() {
        JPanel buttonPanel;

        // OK and Cancel are built in every mode, so their getters never return null.
        okButton = new JButton(context.settings.localize(strings[1]));
        cancelButton = new JButton(context.settings.localize(strings[2]));

        setLayout(new BorderLayout());

        if (context.settings.hasModeButtons()) {
            // Create the mode specific buttons.
            primaryButton = new JButton(context.settings.localize(strings[3]));
            editButton = new JButton(context.settings.localize(strings[4]));
            deleteButton = new JButton(context.settings.localize(strings[7]));
            moveButton = new JButton(context.settings.localize(strings[0]));

            primaryButton.setBackground(context.settings.getButtonBackground());
            editButton.setBackground(context.settings.getButtonBackground());
            deleteButton.setBackground(context.settings.getButtonBackground());
            moveButton.setBackground(context.settings.getButtonBackground());

            buttonPanel = new JPanel(new FlowLayout());
            buttonPanel.add(primaryButton);
            buttonPanel.add(editButton);
            buttonPanel.add(deleteButton);
            buttonPanel.add(moveButton);
            buttonPanel.setBackground(context.settings.getPanelBackground());

            // When the constant is empty, the constraint becomes null, and BorderLayout then
            // places the row in its center.
            add(buttonPanel, strings[6].isEmpty() ? null : strings[6]);

            // Without mode editing, the buttons are shown but disabled, and both listener fields
            // stay null.
            if (context.settings.isModeEditingEnabled()) {
                primaryButton.addActionListener(new PrimaryButtonListener(this));
                editButton.addActionListener(new EditButtonListener(this));
                deleteButton.addActionListener(new DeleteButtonListener(this));
                moveButton.addActionListener(new MoveButtonListener(this));

                selectionListener = new SiteSelectionListener(this);

                changeListener = new ButtonDisabler(this);

            }
            else {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
                moveButton.setEnabled(false);

                primaryButton.setEnabled(false);
            }
        }

        okButton.setBackground(context.settings.getButtonBackground());
        cancelButton.setBackground(context.settings.getButtonBackground());

        // This reassigns the local variable, so the mode row added above keeps its place in the
        // layout.
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setBackground(context.settings.getPanelBackground());

        add(buttonPanel, strings[5].isEmpty() ? null : strings[5]);

        cancelButton.addActionListener(new DismissListener(this));

        okButton.addActionListener(new DeleteListener(this));
    }

    /**
     * These package-level accessors let the listener classes, which hold only the panel, reach its
     * private parts. The button getters return null when the mode buttons were never built.
     */
    static SiteDialog getContext(SiteButtonPanel panel) {
        return panel.context;
    }

    static JButton getEditButton(SiteButtonPanel panel) {
        return panel.editButton;
    }

    static JButton getOkButton(SiteButtonPanel panel) {
        return panel.okButton;
    }

    static JButton getMoveButton(SiteButtonPanel panel) {
        return panel.moveButton;
    }

    static JButton getDeleteButton(SiteButtonPanel panel) {
        return panel.deleteButton;
    }
}
