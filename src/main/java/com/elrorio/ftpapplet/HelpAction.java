/*
 * Help menu item that opens the owner's help URL through the applet context.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class HelpAction extends ActionItemBase implements ActionHandler {

    private static final String targetFrame = "".intern();
    private static final String defaultUrl = "".intern();

    public HelpAction(ActionListener listener, ApplicationFrame owner, String text) {
        super(listener, owner, text);
    }

    public void execute() {
        try {
            String url = owner.getHelpUrl();
            // Without a help URL from the owner, the default URL is used.
            if (url == null) {
                url = defaultUrl;
            }
            ((JApplet) owner.getContainer()).getAppletContext().showDocument(
                    new URL(url), targetFrame);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
