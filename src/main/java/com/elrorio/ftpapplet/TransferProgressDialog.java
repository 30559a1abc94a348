/*
 * Shows a non-modal dialog with one ProgressEntry row per file of a transfer, keyed by file name
 * in entries, and updates those rows as progress events come in. setGroups chooses
 * populateFromFiles for local File groups or populateFromRemote for FileInfo groups. Each of these
 * clears and rebuilds entries, sizes the scroll pane and packs the dialog. attachTransferListener
 * and attachDirectoryListener then give the existing entries a worker owner, so a populate call
 * with the same names must come first. The update methods set size, progress and label and call
 * update, closing the window marks entries aborted, and running this Thread shows the dialog.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferProgressEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TransferProgressDialog extends Thread implements WindowListener {

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    private int depth = 0;
    /**
     * Maps a file name to its ProgressEntry. Because the name is the key, two files with the same
     * name in different groups share one key and the later one wins.
     */
    Hashtable entries = new Hashtable();

    /**
     * Sets the scroll pane's preferred height to 100 pixels per row of the content panel, and only
     * while the current preferred height is under 400. For example, 3 rows gives 420x300. Once the
     * height reaches 400 (4 rows), later calls return early, so further rows scroll rather than
     * grow the dialog.
     */
    synchronized private void resizeToFit() {

        Component comp = scrollPane;

        if (!SessionController.bypass) {
            if (!(scrollPane.getPreferredSize().getHeight() < 400)) {
                return;
            }
            // Component 0 of the viewport is the one-column GridLayout panel that the constructor
            // adds.
            comp = scrollPane.getViewport().getComponent(0);
        }

        int len = ( (JPanel) comp).getComponentCount();

        if (len > 0) {
            scrollPane.setPreferredSize(new Dimension(420, len * 100));
        }
    }

    /** Shows a row for each file of the groups: local files (an upload) or remote entries (a download). */
    public void setGroups(Vector groups) {
        // Only the first non-empty group decides the element type, and the whole groups vector is
        // passed on, so every group is treated as holding that same type; if all groups are empty
        // nothing happens.
        for (int i = 0; i < groups.size(); i++) {
            Vector group = (Vector) groups.get(i);
            if (!group.isEmpty()) {
                if (group.get(0) instanceof File) {
                    populateFromFiles(groups);
                } else {
                    populateFromRemote(groups);
                }
                return;
            }
        }
    }

    /**
     * Sets the UploadWorker as owner of each file's entry, looked up by name; the entry must
     * already exist from populateFromFiles, since a missing name gives null from get and setOwner
     * then throws.
     */
    public void attachTransferListener(UploadWorker owner, Vector files) {
        for (int count = 0; (count < files.size()); count++) {
            File file = (File) files.get(count);
            ProgressEntry entry = (ProgressEntry) entries.get(file.getName());
            entry.setOwner(owner);
            entries.put(file.getName(), entry);

            if (SessionController.bypass) {
                break;
            }
        }
    }

    /**
     * Clears entries and creates one ProgressEntry per File across all nested vectors, with the
     * file length as size and zero progress.
     */
    public void populateFromFiles(Vector files) {
        entries.clear();

        for (int count = 0; (count < files.size()); count++) {
            Vector current = (Vector) files.get(count);
            for (int vcount = 0; (current.size() > vcount); vcount++) {
                File file = (File) current.get(vcount);
                ProgressEntry progress = new ProgressEntry(this, this,
                    file.getName());
                progress.setSize(file.length());
                progress.setProgress(0L);

                if (SessionController.bypass) {
                    return;
                }

                // Directories get the strings[2] prefix and regular files get strings[1]; a path
                // that is neither keeps whatever label ProgressEntry starts with.
                if (file.isDirectory() == true) {
                    progress.setLabel(strings[2] +
                                      file.getName());
                } else if (file.isFile() == true) {
                    progress.setLabel(strings[1] +
                                      file.getName());
                }

                progress.setStatus(0);
                progress.refresh();
                entries.put(file.getName(), progress);

                // Resizing, registering with SessionController and packing run after each entry,
                // so the dialog grows as rows are added.
                resizeToFit();
                SessionController.registerDialog(
                    getDialogWindow());
                dialog.pack();
            }

            if (SessionController.bypass) {
                break;
            }
        }
    }

    /**
     * Same as attachTransferListener but for FileInfo items and a DownloadWorker owner; each name
     * must already be in entries from populateFromRemote.
     */
    public void attachDirectoryListener(DownloadWorker owner, Vector files) {
        for (int count = 0; (count < files.size()); count++) {
            FileInfo file = (FileInfo) files.get(count);
            ProgressEntry progress = (ProgressEntry) entries.get(file.getName());
            progress.setOwner(owner);
            entries.put(file.getName(), progress);

            if (SessionController.bypass) {
                break;
            }
        }
    }

    /**
     * Same as populateFromFiles but for remote FileInfo items, with getSize as size; a hidden
     * entry that is not a directory gets no label.
     */
    public void populateFromRemote(Vector files) {
        entries.clear();

        for (int count = 0; (count < files.size()); count++) {
            Vector current = (Vector) files.get(count);
            for (int vcount = 0; (vcount < current.size()); vcount++) {
                FileInfo file = (FileInfo) current.get(vcount);
                ProgressEntry progress = new ProgressEntry(this,
                    this,
                    file.getName());
                progress.setSize(file.getSize());
                progress.setProgress(0L);

                if (!SessionController.bypass) {
                    if (file.isDirectory() == true) {
                        progress.setLabel(strings[2] +
                                          file.getName());
                    } else if (file.isHidden() != true) {
                        progress.setLabel(strings[1] +
                                          file.getName());
                    }
                }

                // Outside bypass every entry is stored; with bypass only a directory is stored,
                // and the method returns after the first item.
                if (!SessionController.bypass ||
                    file.isDirectory() == true) {
                    progress.setStatus(0);
                    progress.refresh();
                    entries.put(file.getName(), progress);
                }

                resizeToFit();
                SessionController.registerDialog(
                    getDialogWindow());

                dialog.pack();

                if (SessionController.bypass) {
                    return;
                }
            }

            if (SessionController.bypass) {
                break;
            }
        }
    }

    /**
     * Marks the dialog as being in file mode and finds the entry by local file name. Size and
     * progress are the event's byte counts plus offset, so bytes sent before a resume are counted.
     * For example, offset 1000 with an event of 500 bytes out of 2000 shows 1500 out of 3000.
     */
    public synchronized void updateFileProgress(FileTransferProgressEvent fev,
        File file,
        long offset,
        int percentComplete) {
        fileMode = true;
        ProgressEntry entry = (ProgressEntry) entries.get(file.getName());

        if (!SessionController.bypass) {
            // A worker-owned entry is not redrawn here; its label is only reported to the owning
            // UploadWorker through markProcessed.
            if (entry.isWorkerOwned() == true) {
                ( (UploadWorker) entry.owner).markProcessed(entry.
                    label);
                return;
            }

            entry.setSize(fev.getTotalBytes() + offset);
            entry.setProgress(fev.getBytes() + offset);

            // A directory's label carries the name and percentComplete placed between strings[3]
            // and strings[0], and the method returns right after the update.
            if (file.isDirectory() == true) {
                entry.setLabel(strings[2] +
                               file.getName() +
                               strings[3] +
                               percentComplete +
                               strings[0]);
                entry.update();
                return;
            }
        }

        // Outside bypass the plain file label is set for regular files; with bypass it is set for
        // worker-owned entries.
        if (SessionController.bypass ? entry.isWorkerOwned() : file.isFile()) {
            entry.setLabel(strings[1] +
                           file.getName());
        }

        entry.update();
    }

    /**
     * Tells whether the most recent update came through updateFileProgress (true) or
     * updateRemoteProgress (false); it is false before any update.
     */
    static boolean isFileMode(TransferProgressDialog test) {
        return test.fileMode;
    }

    private boolean fileMode = false;

    /**
     * Remote counterpart of updateFileProgress, keyed by the FileInfo name; it clears fileMode,
     * and a worker-owned entry only reports its label to DownloadWorker.markCompleted.
     */
    public void updateRemoteProgress(FileTransferProgressEvent fev,
        FileInfo remoteFile,
        long offset,
        int percentComplete) {
        fileMode = false;
        ProgressEntry entry = (ProgressEntry) entries.get(remoteFile.getName());

        if (!SessionController.bypass) {
            if (entry.isWorkerOwned() == true) {
                ( (DownloadWorker) entry.owner).markCompleted(entry.
                    label);
                return;
            }
            entry.setSize(fev.getTotalBytes() + offset);
            entry.setProgress(fev.getBytes() + offset);
        }

        // Outside bypass, directories get the percentage label and return after update. With
        // bypass, a worker-owned entry gets the percentage label, but for a non-directory the
        // file-label step below replaces it.
        if (SessionController.bypass ? entry.isWorkerOwned()
            : remoteFile.isDirectory()) {
            entry.setLabel(strings[2] +
                           remoteFile.getName() +
                           strings[3] +
                           percentComplete +
                           strings[0]);
            if (!SessionController.bypass) {
                entry.update();
                return;
            }
        }

        if (remoteFile.isDirectory() != true) {
            entry.setLabel(strings[1] +
                           remoteFile.getName());
        }

        entry.update();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public SessionController getOwner() {
        return owner;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JDialog dialog;

    private SessionController owner;

    private JScrollPane scrollPane = null;

    /**
     * Builds a 420x100 scroll pane with the vertical scrollbar always shown and a one-column
     * GridLayout panel as its view. It places the pane in a non-modal JDialog, listens to the
     * dialog's window events and registers with the owner.
     */
    public TransferProgressDialog(SessionController owner, JFrame parent,
                                  String title) {

        scrollPane = new JScrollPane();
        scrollPane.setPreferredSize(new Dimension(420, 100));
        scrollPane.setHorizontalScrollBarPolicy(
            scrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(
            scrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JPanel content = new JPanel();
        content.setLayout(new GridLayout(0, 1));
        scrollPane.getViewport().add(content, 0);

        dialog = new JDialog(parent, title, false);
        dialog.setLayout(new GridLayout(0, 1));
        dialog.getContentPane().add(scrollPane);
        dialog.addWindowListener(this);

        this.owner = owner;
        // attachProgress is given this at the end of the constructor, after every field it might
        // read has been set.
        this.owner.attachProgress(this);
    }

    /**
     * Same setup as the JFrame constructor, for an AWT Frame parent.
     */
    public TransferProgressDialog(SessionController owner,
                                  Frame parent,
                                  String title) {

        scrollPane = new JScrollPane();
        scrollPane.setPreferredSize(new Dimension(420, 100));
        scrollPane.setHorizontalScrollBarPolicy(
            scrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(
            scrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JPanel content = new JPanel();
        content.setLayout(new GridLayout(0, 1));
        scrollPane.getViewport().add(content, 0);

        dialog = new JDialog(parent, title, false);
        dialog.setLayout(new GridLayout(0, 1));
        dialog.getContentPane().add(scrollPane);
        dialog.addWindowListener(this);
        this.owner = owner;
        this.owner.attachProgress(this);
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    public JDialog getDialogWindow() {
        return dialog;
    }

    /**
     * show on a non-modal dialog returns without waiting for the window to close, so this thread
     * ends right after it requests focus.
     */
    @Override
    public void run() {

        dialog.show();
        dialog.requestFocus();
    }

    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    /**
     * Marks each entry aborted, then shows strings[4] through the owner; with bypass it returns
     * after the first entry and shows no message.
     */
    public void windowClosing(WindowEvent e) {

        for (Enumeration elements = entries.elements(); elements.
             hasMoreElements(); ) {
            ProgressEntry entry = (ProgressEntry) elements.nextElement();
            entry.setAborted(true);

            if (SessionController.bypass) {
                return;
            }

            if (SessionController.bypass) {
                break;
            }
        }

        owner.showMessage(strings[4]);
    }

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    /**
     * Five label fragments used in this class: index 1 starts file labels, index 2 starts
     * directory labels, indexes 3 and 0 surround the percentage, and index 4 is the message shown
     * when the window closes.
     */
    private static final String[] strings;

    // Decodes the string table with a repeating five-value XOR key.
    static {
        // Each of the five passes below fills the next slot; the key for a character depends on
        // its position mod 5, so index 7 uses case 2 and key 75.
        String[] decoded = new String[5];
        char[] source = "".toCharArray();
        char[] chars;
        int length = (chars = source).length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
	            case 0: {
	                key = 100;
	                break;
	            }
	            case 1: {
	                key = 45;
	                break;
	            }
	            case 2: {
	                key = 75;
	                break;
	            }
	            case 3: {
	                key = 49;
	                break;
	            }
	            default: {
	                key = 71;
	                break;
	            }
            }
            // The XOR works in place on the array from toCharArray, which is a new copy, so the
            // string literal itself is unchanged.
            chars[index] = (char)(ch ^ key);
        }
        decoded[0] = new String(chars).intern();
        source = "".toCharArray();
        length = (chars = source).length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
	            case 0: {
	                key = 100;
	                break;
	            }
	            case 1: {
	                key = 45;
	                break;
	            }
	            case 2: {
	                key = 75;
	                break;
	            }
	            case 3: {
	                key = 49;
	                break;
	            }
	            default: {
	                key = 71;
	                break;
	            }
            }
            chars[index] = (char)(ch ^ key);
        }
        decoded[1] = new String(chars).intern();
        source = "".toCharArray();
        length = (chars = source).length;
        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
	            case 0: {
	                key = 100;
	                break;
	            }
	            case 1: {
	                key = 45;
	                break;
	            }
	            case 2: {
	                key = 75;
	                break;
	            }
	            case 3: {
	                key = 49;
	                break;
	            }
	            default: {
	                key = 71;
	                break;
	            }
            }
            chars[index] = (char)(ch ^ key);
        }
        decoded[2] = new String(chars).intern();
        source = "".toCharArray();
        length = (chars = source).length;
        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
	            case 0: {
	                key = 100;
	                break;
	            }
	            case 1: {
	                key = 45;
	                break;
	            }
	            case 2: {
	                key = 75;
	                break;
	            }
	            case 3: {
	                key = 49;
	                break;
	            }
	            default: {
	                key = 71;
	                break;
	            }
            }
            chars[index] = (char)(ch ^ key);
        }
        decoded[3] = new String(chars).intern();
        source = "".toCharArray();
        length = (chars = source).length;
        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
	            case 0: {
	                key = 100;
	                break;
	            }
	            case 1: {
	                key = 45;
	                break;
	            }
	            case 2: {
	                key = 75;
	                break;
	            }
	            case 3: {
	                key = 49;
	                break;
	            }
	            default: {
	                key = 71;
	                break;
	            }
            }
            chars[index] = (char)(ch ^ key);
        }
        decoded[4] = new String(chars).intern();
        // strings is assigned once, after all five slots are filled, as its static final
        // declaration requires.
        strings = decoded;
    }
}
