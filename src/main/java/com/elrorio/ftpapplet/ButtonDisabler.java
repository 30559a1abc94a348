/*
 * A Command whose execute disables the edit, OK and move buttons of the SiteButtonPanel passed to
 * the constructor, reaching them through the panel's static accessors.
 */
package com.elrorio.ftpapplet;

class ButtonDisabler implements Command {

    final SiteButtonPanel buttonBar;

    ButtonDisabler(SiteButtonPanel bb) {
        buttonBar = bb;
    }

    public void execute() {
        SiteButtonPanel.getEditButton(buttonBar).setEnabled(false);
        SiteButtonPanel.getOkButton(buttonBar).setEnabled(false);
        SiteButtonPanel.getMoveButton(buttonBar).setEnabled(false);
    }
}
