package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;

/**
 * The bar of the window's general actions: the site manager, refresh, save, help, the selection
 * modes, the log option and exit.
 */
public class MenuBarPanel extends JMenuBar implements ActionListener {
    private static final String[] KEYS = {"Site manager", "Refresh", "Save", "Help", "Single selection", "Multiple selection",
        "Exit"};

    private final ApplicationFrame owner;
    private final AbstractButton[] actions;
    private final ToggleOption logOption;

    public MenuBarPanel(ApplicationFrame owner, Properties settings) {
        this.owner = owner;
        actions = new AbstractButton[] {
            new SiteManagerAction(this, owner, owner.getResourceString(KEYS[0])),
            new RefreshAction(this, owner, owner.getResourceString(KEYS[1])),
            new SaveAction(this, owner, owner.getResourceString(KEYS[2])),
            new HelpAction(this, owner, owner.getResourceString(KEYS[3])),
            new ToggleAction(this, owner, owner.getResourceString(KEYS[4]), true),
            new ToggleAction(this, owner, owner.getResourceString(KEYS[5]), false),
            new ExitAction(this, owner, owner.getResourceString(KEYS[6])),
        };
        logOption = new ToggleOption(owner);
        for (int i = 0; i < actions.length - 1; i++) {
            add(actions[i]);
        }
        add(logOption);
        add(actions[actions.length - 1]);
        updateText();
    }

    /** Shows the labels in the current language. */
    public void updateText() {
        for (int i = 0; i < actions.length; i++) {
            actions[i].setText(owner.getResourceString(KEYS[i]));
        }
        logOption.setText(owner.getResourceString("Log"));
    }

    public void actionPerformed(ActionEvent e) {
        ((ActionHandler) e.getSource()).execute();
    }
}
