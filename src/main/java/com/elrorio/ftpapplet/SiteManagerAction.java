/*
 * Turns a menu or toolbar item into an opener for the site manager by registering itself with the
 * frame as a handler.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Opens the site manager.
 */
public class SiteManagerAction extends ActionItemBase implements ActionHandler {

    public SiteManagerAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
        owner.registerHandler(this);
    }

    public void execute() {
        owner.openSiteManager();
    }
}
