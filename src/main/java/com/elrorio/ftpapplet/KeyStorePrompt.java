/*
 * Modal dialog with a file field, a password field, Load and Cancel buttons and a message line,
 * laid out in a two-column grid. The buttons only forward to the KeyStoreActions handler set with
 * setListener, passing the prompt. The handler reads the fields through the getters, then either
 * reports back through the show methods or closes the dialog.
 */
package com.elrorio.ftpapplet;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for a key store file and its password, for the keys that FTPS transfers identify this client
 * with; a line below tells what went wrong.
 */
public class KeyStorePrompt extends JDialog {
    private final SessionController owner;
    final JTextField file = new JTextField(25);
    final JPasswordField password = new JPasswordField(25);
    final JLabel message = new JLabel(" ");
    final JButton load;
    private final JButton cancel;
    /**
     * The button lambdas read this field when clicked, so a handler set after construction is the
     * one used; it must be set before either button is pressed.
     */
    private KeyStoreActions listener;

    public KeyStorePrompt(SessionController owner, JFrame frame) {
        super(frame, owner.translate("Key store"), true);
        this.owner = owner;
        SessionController.registerDialog(this);
        load = new JButton(owner.translate("Load"));
        cancel = new JButton(owner.translate("Cancel"));
        load.addActionListener(e -> listener.loadKeyStore(this));
        cancel.addActionListener(e -> listener.cancel(this));
        // Zero rows and two columns fill the grid row by row in pairs, so the order in which
        // components are added sets the layout. The message ends up in the left cell of the last
        // row.
        getContentPane().setLayout(new GridLayout(0, 2));
        getContentPane().add(new JLabel(owner.translate("File")));
        getContentPane().add(file);
        getContentPane().add(new JLabel(owner.translate("Password")));
        getContentPane().add(password);
        getContentPane().add(load);
        getContentPane().add(cancel);
        getContentPane().add(message);
        pack();
    }

    public void setListener(KeyStoreActions listener) {
        this.listener = listener;
    }

    public void setPassword(String text) {
        password.setText(text);
    }

    /** Shows a line of confirmation or of a failure. */
    public void setConfirm(String text) {
        message.setText(text);
    }

    public String getFileName() {
        return file.getText();
    }

    /**
     * getPassword returns a fresh char array that the caller may clear; getPasswordString instead
     * builds a String copy.
     */
    public char[] getPasswordChars() {
        return password.getPassword();
    }

    public String getPasswordString() {
        return new String(password.getPassword());
    }

    public void close() {
        dispose();
    }

    public void showBadPassword() {
        setConfirm(owner.translate("The password is wrong"));
    }

    public void showEmptyPassword() {
        setConfirm(owner.translate("The password is empty"));
    }

    public void showError(Exception e) {
        setConfirm(e.getMessage());
    }
}
