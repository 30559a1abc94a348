/*
 * Modal login form: two text panels and a submit button in one column, prefilled from the
 * session's site and centred over the frame. Three static steps serve the FormActionListener given
 * to the button. prepareAction copies both fields into the site, performAction calls the button's
 * submit, and completeAction disposes of the form. Copying has to happen before the form is
 * disposed of, or the typed values never reach the site.
 */
package com.elrorio.ftpapplet;

import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The login form of a session: the user and the password of its site. Submitting it hands them to
 * the site, lets the session go on, and closes the form.
 */
public class LoginDialog extends JDialog {
    private final SessionController owner;
    private final TextInputPanel user;
    private final TextInputPanel password;
    private final SubmitButton submit;

    public LoginDialog(SessionController owner, JFrame frame) {
        super(frame, owner.translate("Login"), true);
        this.owner = owner;
        SessionController.registerDialog(this);
        user = new TextInputPanel(owner, owner.translate("User"), new JTextField(owner.getSite().getDirectory(), 15));
        // The JPasswordField hides the typed text on screen, yet prepareAction still reads it as
        // plain text through getText.
        password = new TextInputPanel(owner, owner.translate("Password"), new JPasswordField(owner.getSite().getProxy(), 15));
        submit = new SubmitButton(new FormActionListener(this), owner, owner.translate("Login"));
        getContentPane().setLayout(new GridLayout(0, 1));
        getContentPane().add(user);
        getContentPane().add(password);
        getContentPane().add(submit);
        getContentPane().setBackground(owner.getBackgroundColor());
        pack();
        setLocationRelativeTo(frame);
    }

    /** The site takes the user and the password of the form. */
    static void prepareAction(LoginDialog panel) {
        // Both values are read through TextInputPanel.getTextField and written to the session's
        // site, replacing what the site held before.
        panel.owner.getSite().setDirectory(TextInputPanel.getTextField(panel.user).getText());
        panel.owner.getSite().setProxy(TextInputPanel.getTextField(panel.password).getText());
    }

    /** The form is submitted: the session goes on. */
    static void performAction(LoginDialog panel) {
        panel.submit.submit();
    }

    /** Closes the form. */
    static void completeAction(LoginDialog panel) {
        panel.dispose();
    }
}
