/*
 * Calls four static SiteEditorPanel helpers in order on its editor. The credential fields are
 * disabled separately from the other fields, and the selection-pending flag is set last.
 */
package com.elrorio.ftpapplet;

/**
 * The root is selected: the editor empties its fields and disables them until a site is selected.
 */
class TreeEventHandler implements Command {
    final SiteEditorPanel owner;

    TreeEventHandler(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void execute() {
        SiteEditorPanel.resetFields(owner);
        SiteEditorPanel.enableFields(owner, false);
        SiteEditorPanel.enableCredentials(owner, false);
        SiteEditorPanel.setSelectionPending(owner, true);
    }
}
