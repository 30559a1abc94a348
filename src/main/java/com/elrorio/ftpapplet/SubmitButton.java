/*
 * A named action button whose submit call is passed on to the SessionController's handleSubmit;
 * the owner is assigned again after the superclass constructor.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class SubmitButton extends ActionButtonBase implements ActionSource {

    public SubmitButton(ActionListener listener,SessionController owner,String name) {
        super(listener,owner,name);
        this.owner=owner;
    }

    public void submit() {
        owner.handleSubmit();
    }
}
