/*
 * Shows a modal one-line text prompt whose label comes from owner.translate and whose OK and
 * Cancel buttons come from ButtonPanel, then hands the typed text back to the SessionController.
 * The confirmOnly flag, fixed at construction, decides whether OK or Enter calls confirmInput or
 * applyInput. In each of these paths the dialog disposes itself before the callback. The
 * constructor also registers the dialog with the owner.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ui.layout.table.FormConstraints;
import ui.layout.table.TableLayout;

public class InputDialog extends JDialog implements ActionListener, KeyListener {

    private boolean confirmOnly;
    private SessionController owner;
    private JLabel label;
    private JTextField textField;
    private JPanel panel;
    private ButtonPanel buttonPanel;

    private static final String key="";

    public InputDialog(SessionController owner,boolean confirmOnly,JFrame parent,String title) {

        super(parent,title,true);
        this.confirmOnly=confirmOnly;
        this.owner=owner;
        owner.registerDialog(this);
        this.setBackground(owner.getBackgroundColor());
        int[] x={11,0,11};
        int[] y={};
        TableLayout tl=new TableLayout(x,y);
        FormConstraints fc=new FormConstraints();
        getContentPane().setLayout(tl);
        label=new JLabel(owner.translate(key));
        label.setForeground(owner.getForegroundColor());
        textField=new JTextField(20);
        textField.setBackground(owner.getFieldBackground());
        textField.setForeground(owner.getFieldForeground());
        // Pressing Enter in the field fires actionPerformed with the field as its source, which
        // handleEvent treats the same way as OK.
        textField.addActionListener(this);
        panel=new JPanel();
        panel.add(label);
        panel.add(textField);

        getContentPane().add(panel,fc.cell(2,2));

        buttonPanel=new ButtonPanel(owner,this,this);
        getContentPane().add(buttonPanel,fc.cell(4,2,""));
        pack();
    }

    public void actionPerformed(ActionEvent event)  {
        handleEvent(event);
    }

    /**
     * Routes by source: an OkButton calls confirmInput or applyInput depending on confirmOnly, a
     * CancelButton only closes, the text field acts like OK, and any other source is ignored. When
     * SessionController.disabled is set, these checks are skipped: the dialog calls applyInput for
     * any source, and if the source is an OkButton it calls confirmInput first.
     */
    private void handleEvent(AWTEvent event) {
        Object source=event.getSource();
        String value=textField.getText();
        boolean matched=source instanceof OkButton;
        if (!SessionController.disabled) {
            if (matched) {
                if (confirmOnly) {
                    this.dispose();
                    owner.confirmInput(value);
                    return;
                }
                this.dispose();
                owner.applyInput(value);
                return;
            }
            if (source instanceof CancelButton) {
                this.dispose();
                return;
            }
            if (!(source instanceof JTextField)) {
                return;
            }
            // For the text field the flag now holds confirmOnly, so the shared code below calls
            // confirmInput when confirmOnly is set and applyInput when it is not.
            matched=confirmOnly;
        }
        if (matched) {
            this.dispose();
            owner.confirmInput(value);
            if (!SessionController.disabled) {
                return;
            }
        }
        this.dispose();
        owner.applyInput(value);
    }

    /**
     * Enter sends the key event down the same routing, with the focused component as its source.
     */
    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode()==KeyEvent.VK_ENTER) {
            this.handleEvent(event);
        }
    }

    public void keyPressed(KeyEvent event) {}
    public void keyTyped(KeyEvent event) {}
}
