/*
 * Hides and disposes the owner's progress dialog window, then clears the owner's reference to it;
 * it can be posted to run later as a Runnable.
 */
package com.elrorio.ftpapplet;

import javax.swing.JDialog;

class DialogCloser implements Runnable {

    final ApplicationFrame owner;

    DialogCloser(ApplicationFrame owner) {
        this.owner = owner;
    }

    public void run() {
        // Returns early when no window is attached, so repeated runs do nothing.
        if (ApplicationFrame.getProgressDialog(owner).getDialog() == null) {
            return;
        }
        ApplicationFrame.getProgressDialog(owner).getDialog().setVisible(false);
        ApplicationFrame.getProgressDialog(owner).getDialog().dispose();
        ApplicationFrame.setProgressDialog(owner, (TransferProgressDialog) null);
    }
}
