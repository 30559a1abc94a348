/*
 * A modal confirmation dialog with a translated label and OK and Cancel buttons; clicks, and Enter
 * released on a focused button, all go to handleEvent.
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

import ui.layout.table.FormConstraints;
import ui.layout.table.TableLayout;

public class DeleteDialog extends JDialog implements ActionListener, KeyListener {

    private SessionController owner;
    private JLabel label;
    private JPanel panel;
    private JPanel buttonPanel;

    private static final String key="";

    public DeleteDialog(SessionController owner,JFrame parent,String title) {
        super(parent,title,true);
        this.owner=owner;
        owner.registerDialog(this);
        this.setBackground(owner.getBackgroundColor());
        label=new JLabel(owner.translate(this.key));
        label.setForeground(owner.getForegroundColor());
        int[] x={11,0,11};
        int[] y={};
        TableLayout tl=new TableLayout(x,y);
        FormConstraints fc=new FormConstraints();
        panel=new JPanel();
        panel.setLayout(tl);
        // The dialog is both the action and the key listener of the buttons.
        buttonPanel=new ButtonPanel(owner,this,this);
        panel.add(label,fc.cell(2,2));
        panel.add(buttonPanel,fc.cell(4,2,""));
        getContentPane().add(panel);
        pack();
    }

    public void actionPerformed(ActionEvent event)  {
       this.handleEvent(event);
    }

    private void handleEvent(AWTEvent event) {
        Object source=event.getSource();
        // matched starts as whether OK was clicked; while SessionController.disabled is set, an OK
        // click only closes the dialog, and confirmDialog and refreshViews never run.
        boolean matched=source instanceof OkButton;
        if (!SessionController.disabled) {
            if (matched) {
                // Disposed before confirmDialog, so the dialog is gone when the owner's work
                // starts, and the views refresh after that work.
                this.dispose();
                owner.confirmDialog();
                owner.refreshViews();
                return;
            }
            matched=source instanceof CancelButton;
        }
        if (matched) {
            this.dispose();
        }
    }

    public void keyPressed(KeyEvent event) {}
    public void keyReleased(KeyEvent event) {
        // Enter is taken on release; the event's source is the focused button, so Enter on OK
        // confirms and Enter on Cancel closes.
        if (event.getKeyCode()==KeyEvent.VK_ENTER) {
            this.handleEvent(event);
        }
    }
    public void keyTyped(KeyEvent event) {}
}
