/*
 * An item that registers itself with the frame as a handler; when executed, it asks the frame to
 * import a key store.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Opens the prompt that loads a key store for the FTPS transfers' client keys.
 */
public class KeyStoreAction extends ActionItemBase implements ActionHandler {

    public KeyStoreAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.importKeyStore();
    }
}
