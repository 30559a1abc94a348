/*
 * An option whose first state comes from the owner setting stored under the constant key, parsed
 * with Boolean.valueOf, so any text other than "true" in any case gives false. It defaults to true
 * when the setting is absent or the disabled flag is set, and each toggle calls
 * owner.toggleOption.
 */
package com.elrorio.ftpapplet;

import javax.swing.JComponent;

public class ToggleOption extends OptionBase {

    private static final String key="";

    public ToggleOption(SessionController owner) {
        super(owner);
        boolean status=true;
        if (!SessionController.disabled) {
            if (this.owner.getSetting(this.key)!=null) {
                status=Boolean.valueOf(owner.getSetting(this.key)).booleanValue();
            }
        }
        this.applyState(status);
    }

    @Override
    protected void onToggle(JComponent component) {
      owner.toggleOption();
    }

}
