/*
 * Every item event calls the editor's static refreshType; the event's state change is not checked,
 * so both selection and deselection trigger it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the fields of the proxy type that is chosen.
 */
class TypeChangeListener implements ItemListener {
    final SiteEditorPanel owner;

    TypeChangeListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        SiteEditorPanel.refreshType(owner);
    }
}
