/*
 * Builds the window's action bar and sends each click back to the item that was clicked. The
 * constructor makes fourteen action items, each with this panel as its listener and the translated
 * text of the matching KEYS entry. It lays them out in a three-row grid, with the log option
 * placed just before the last item, and then registers the bar with the owner. KEYS and the
 * actions array share positions, so setEnabled and updateText find an item's label key by its
 * index. Clicks return through actionPerformed, which calls the source's execute.
 */
package com.elrorio.ftpapplet;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;

/**
 * The bar of the window's general actions, in three rows: the site manager, upload and download,
 * delete, rename, new folder, the folder picker and the key store, refresh, save, help, the selection modes, the
 * log option and exit.
 */
public class MenuBarPanel extends JMenuBar implements ActionListener {
    /**
     * The untranslated label keys, in the same order as the actions array. setEnabled compares its
     * key with these, so a caller must pass the key exactly as written here, not its translation.
     */
    private static final String[] KEYS = {"Site manager", "Upload", "Download", "Delete", "Rename", "New folder",
        "Folders", "Key store", "Refresh", "Save", "Help", "Single selection", "Multiple selection", "Exit"};

    private final ApplicationFrame owner;
    private final AbstractButton[] actions;
    private final ToggleOption logOption;

    public MenuBarPanel(ApplicationFrame owner, Properties settings) {
        this.owner = owner;
        // Zero columns lets GridLayout add as many columns as it needs to keep three rows: the
        // fifteen components added below give five columns.
        setLayout(new GridLayout(3, 0));
        actions = new AbstractButton[] {
            new SiteManagerAction(this, owner, owner.getResourceString(KEYS[0])),
            new UploadAction(this, owner, owner.getResourceString(KEYS[1])),
            new DownloadAction(this, owner, owner.getResourceString(KEYS[2])),
            new DeleteAction(this, owner, owner.getResourceString(KEYS[3])),
            new RenameAction(this, owner, owner.getResourceString(KEYS[4])),
            new NewFolderAction(this, owner, owner.getResourceString(KEYS[5])),
            new FolderPickerAction(this, owner, owner.getResourceString(KEYS[6])),
            new KeyStoreAction(this, owner, owner.getResourceString(KEYS[7])),
            new RefreshAction(this, owner, owner.getResourceString(KEYS[8])),
            new SaveAction(this, owner, owner.getResourceString(KEYS[9])),
            new HelpAction(this, owner, owner.getResourceString(KEYS[10])),
            new ToggleAction(this, owner, owner.getResourceString(KEYS[11]), true),
            new ToggleAction(this, owner, owner.getResourceString(KEYS[12]), false),
            new ExitAction(this, owner, owner.getResourceString(KEYS[13])),
        };
        logOption = new ToggleOption(owner);
        // Every item except the last is added here, so the log option falls between the mode
        // toggles and the final item.
        for (int i = 0; i < actions.length - 1; i++) {
            add(actions[i]);
        }
        add(logOption);
        add(actions[actions.length - 1]);
        // The log option gets its label only through updateText, so this call is what gives it a
        // text at first.
        updateText();
        // Handing the bar to the owner is what lets the controller enable and disable its entries
        // later.
        owner.setMenuBar(this);
    }

    /** Enables or disables the entry of the key, or every entry when the key is null. */
    void setEnabled(String key, boolean on) {
        for (int i = 0; i < actions.length; i++) {
            // A null key matches every item. Otherwise only the item at the key's position in KEYS
            // changes; for example, "Upload" is index 1, so only actions[1] changes.
            if (key == null || key.equals(KEYS[i])) {
                actions[i].setEnabled(on);
            }
        }
        // The log option has no key of its own, so only a null key changes it; any named key
        // leaves its current enabled state.
        logOption.setEnabled(key == null ? on : logOption.isEnabled());
    }

    /** Shows the labels in the current language. */
    public void updateText() {
        for (int i = 0; i < actions.length; i++) {
            actions[i].setText(owner.getResourceString(KEYS[i]));
        }
        logOption.setText(owner.getResourceString("Log"));
    }

    /**
     * Every item has this panel as its listener, and the event's source is cast to ActionHandler,
     * so only components that implement it can send events here.
     */
    public void actionPerformed(ActionEvent e) {
        ((ActionHandler) e.getSource()).execute();
    }
}
