/*
 * Keeps the editor's anonymous checkbox in step with a text field: each time the field loses
 * focus, the box is ticked only if the SessionController.disabled flag is off and the field's text
 * equals the class constant key, and it is cleared in every other case.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class FieldFocusListener extends FocusAdapter {
    final SiteEditorPanel owner;
    private static final String key="";

    FieldFocusListener(SiteEditorPanel owner) {
        super();
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) {
        // The cast means this listener can only be attached to JTextField components; any other
        // source throws ClassCastException.
        JTextField field=(JTextField)event.getSource();
       if (SessionController.disabled) {
           SiteEditorPanel.anonymousCheckOf(owner).setSelected(false);
           return;
       }
       if (!field.getText().equals(key)) {
           SiteEditorPanel.anonymousCheckOf(owner).setSelected(false);
           return;
       }
       SiteEditorPanel.anonymousCheckOf(owner).setSelected(true);
    }
}
