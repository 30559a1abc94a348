/*
 * Each test writes a.txt ("alpha") and b.txt ("beta") into a temp folder, builds an FtpDesktop on
 * the Swing thread and points the first local panel at that folder. open clicks a menu entry with
 * invokeLater and waits for the dialog through SessionTest.window; press clicks a button in a
 * dialog on the Swing thread, and answer types into an input dialog's first text field and presses
 * OK. names reads the local table's rows through SessionTest.rows, where a file appears with ":"
 * and its size and a folder without. After each test every window is disposed.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Delete, rename, new folder and the folder picker on the local side, as the menu runs them (needs a display). */
class FileActionsTest {
    @TempDir
    Path dir;
    FtpDesktop desktop;
    LocalTreePanel local;

    @BeforeEach
    void start() throws Exception {
        Files.writeString(dir.resolve("a.txt"), "alpha");
        Files.writeString(dir.resolve("b.txt"), "beta");
        SwingUtilities.invokeAndWait(() -> {
            desktop = new FtpDesktop();
            local = SiteManagerTest.all(desktop.getContentPane(), LocalTreePanel.class).get(0);
            local.owner.setLocalDirectory(dir.toFile());
        });
    }

    @AfterEach
    void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Clicks a menu entry whose job opens a modal dialog, and returns the dialog. */
    <T extends JDialog> T open(Class<? extends AbstractButton> entry, Class<T> dialog) throws Exception {
        // invokeLater and not invokeAndWait: the modal dialog would keep the Swing call from
        // returning, so the test thread could never reach the dialog.
        SwingUtilities.invokeLater(() -> SiteManagerTest.all(desktop.getJMenuBar(), entry).get(0).doClick());
        return SessionTest.window(dialog);
    }

    static void press(JDialog dialog, Class<? extends AbstractButton> button) throws Exception {
        SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(dialog.getContentPane(), button).get(0).doClick());
    }

    void answer(Class<? extends AbstractButton> entry, String text) throws Exception {
        InputDialog input = open(entry, InputDialog.class);
        // The first text field in the dialog is the one the entry's job reads.
        SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(input.getContentPane(), JTextField.class).get(0).setText(text));
        press(input, OkButton.class);
    }

    List<String> names() throws Exception {
        return SessionTest.rows(FileTablePanel.getTable(local));
    }

    @Test
    void deleteRenameAndNewFolderChangeTheFolderAndItsList() throws Exception {
        SessionTest.select(local, "a.txt");
        // OK in the delete dialog removes the selected file from the disk.
        press(open(DeleteAction.class, DeleteDialog.class), OkButton.class);
        assertFalse(Files.exists(dir.resolve("a.txt")));

        SessionTest.select(local, "b.txt");
        answer(RenameAction.class, "c.txt");
        assertEquals("beta", Files.readString(dir.resolve("c.txt")));

        answer(NewFolderAction.class, "made");
        assertTrue(Files.isDirectory(dir.resolve("made")));
        // The list refreshes after the actions, so the test polls. ".." stays first, c.txt shows
        // its 4 bytes and the new folder has no size.
        SessionTest.await(() -> names().equals(List.of("..", "c.txt:4", "made")));
    }

    @Test
    void cancelChangesNothing() throws Exception {
        SessionTest.select(local, "a.txt");
        press(open(DeleteAction.class, DeleteDialog.class), CancelButton.class);
        InputDialog input = open(RenameAction.class, InputDialog.class);
        SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(input.getContentPane(), JTextField.class).get(0).setText("x"));
        press(input, CancelButton.class);
        // After both cancels the list still shows the 5 bytes of "alpha" and the 4 of "beta".
        assertEquals(List.of("..", "a.txt:5", "b.txt:4"), names());
        assertTrue(Files.exists(dir.resolve("a.txt")));
        assertFalse(Files.exists(dir.resolve("x")));
    }

    @Test
    void remoteActionsOfflineLogThatTheSessionIsNotConnected() throws Exception {
        // With the remote mode active the actions target the remote side, which has no session
        // here.
        SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(desktop.getContentPane(), RemoteModeButton.class).get(0).doClick());
        answer(NewFolderAction.class, "made");
        press(open(DeleteAction.class, DeleteDialog.class), OkButton.class);
        // Reads the text area of the second LogPanel, where each refused action logs one "Not
        // connected" line.
        javax.swing.JTextArea log = SiteManagerTest.all(SiteManagerTest.all(desktop.getContentPane(), LogPanel.class).get(1), javax.swing.JTextArea.class).get(0);
        SessionTest.await(() -> log.getText().equals("Not connected\nNot connected\n"));
        assertFalse(Files.exists(dir.resolve("made")));
    }

    @Test
    void folderPickerOpensTheChosenFolder() throws Exception {
        Path chosen = Files.createDirectories(dir.resolve("deep/chosen"));
        FileBrowserDialog picker = open(FolderPickerAction.class, FileBrowserDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = SiteManagerTest.all(picker.getContentPane(), FileTree.class).get(0);
            TreeModel model = tree.getModel();
            // The walk starts at the root's first child and then follows each name element of the
            // chosen path, so an absolute path like x/deep/chosen steps through x, deep and
            // chosen.
            Object node = model.getChild(model.getRoot(), 0);
            TreePath path = new TreePath(new Object[] {model.getRoot(), node});
            for (Path part : chosen) {
                for (int i = 0; i < model.getChildCount(node); i++) {
                    Object child = model.getChild(node, i);
                    // Tree nodes carry a File as their user object, and a match by name moves one
                    // level down. A name that matches no child leaves the walk where it is.
                    if (((File) ((javax.swing.tree.DefaultMutableTreeNode) child).getUserObject()).getName().equals(part.toString())) {
                        node = child;
                        path = path.pathByAddingChild(child);
                        break;
                    }
                }
            }
            tree.setSelectionPath(path);
        });
        press(picker, OkButton.class);
        // OK in the picker makes the selected folder the local directory.
        assertEquals(chosen.toFile(), local.owner.getLocalDirectory());
    }
}
