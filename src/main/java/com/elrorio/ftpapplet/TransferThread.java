/*
 * Downloads the selected table rows on a background thread. It reads the FileEntry in column 1 of
 * each row and calls downloadDir for folders and download for any other kind. Each success is
 * logged and counted. A failure marks errors and logs a message; if the client has dropped, the
 * thread waits the retry delay and tries one reconnect, leaving the loop if that fails. Afterwards
 * it updates the pending files and the transferring flag, then finishes the transfer or shows a
 * message.
 */
package com.elrorio.ftpapplet;

import java.util.Vector;

public class TransferThread extends Thread {

    private SessionController owner;
    private int[] rows;
    private Vector log;
    private FileTableModel table;

    private static final String[] strings=new String[]{"","",
               "","",""};

    public TransferThread(SessionController owner, FileTableModel table,int[] rows) {
        this.owner=owner;
        this.rows=rows;
        this.table=table;
        log=new Vector();
    }

    public void run() {
        boolean errors=false;
        owner.beginTransfer();
        int files=0;
        int folders=0;
        // The disabled flag is checked again before each row, so setting it stops the loop between
        // files.
        for (int i=0;(!SessionController.disabled)&&(i < rows.length);i++) {
            int row=rows[i];
            FileEntry fe=(FileEntry)table.getValueAt(row,1);
            String fileName=fe.getName();
            int type=fe.getType();
            // Rows whose name equals the first entry of strings are skipped without being counted
            // or logged.
            if (!fileName.equals(strings[0])) {
                try {
                    if (type==FileEntry.KIND_FOLDER) {
                        owner.client.downloadDir(fileName,owner.getLocalDirectory(),owner.getRemoteDirectory());
                        log.addElement(fe);
                        folders++;
                    }
                    else {
                        owner.client.download(fileName);
                        log.addElement(fe);
                        files++;
                    }
                } catch (Exception ex) {
                    errors=true;
                    owner.logError(strings[1]+fileName+strings[3]);
                    try {
                        boolean connected=owner.client.isConnected();
                        if (!connected) {
                            // A client that is still connected skips the reconnect and the loop
                            // moves to the next row; exceptions from the sleep or the reconnect
                            // are swallowed, so the loop continues then as well.
                            Thread.sleep(owner.getRetryDelay());
                            connected=owner.reconnect();
                        }
                        if (!connected) {
                            break;
                        }
                    } catch(Exception ex2) {}
                }
            }
        }
        if (!SessionController.disabled) {
            if (owner.getPendingFiles()!=null) {
                // Removes the name field's trimmed text from the pending files, but only when that
                // collection exists.
                owner.getPendingFiles().remove(owner.getNameField().getText().trim());
            }
            owner.setTransferring(true);
        }
        // finishTransfer runs only when the run had no errors and the disabled flag is off; in
        // every other case the translated message is shown instead.
        if ((!SessionController.disabled) && (!errors)) {
            owner.finishTransfer();
        }
        else {
            owner.showMessage(owner.translate(strings[2]),owner.translate(strings[4]));
        }
        owner.getTaskStatus();
    }

}
