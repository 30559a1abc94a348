package com.elrorio.ftpapplet;

class ButtonDisabler implements Command {

    final ActionPanel2 buttonBar;

    ButtonDisabler(ActionPanel2 bb) {
        buttonBar = bb;
    }

    public void execute() {
        ActionPanel2.getEditButton(buttonBar).setEnabled(false);
        ActionPanel2.getOkButton(buttonBar).setEnabled(false);
        ActionPanel2.getMoveButton(buttonBar).setEnabled(false);
    }
}
