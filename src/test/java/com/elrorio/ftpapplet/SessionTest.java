/*
 * Drives a whole FtpDesktop on the Swing event thread against an SftpPipes server that serves a
 * temporary folder as the remote side. Each test checks one part of a session through the table
 * rows, the remote log, the controls' enabled state and the files on disk: connect and disconnect,
 * failed connects, uploads and downloads, overwrite questions, stopping one file, errors, delete
 * and rename. The helpers build on await, which polls a condition on the event thread. window and
 * optionPane use it to wait for dialogs, connect fills the host and port and answers the login
 * form, and select marks table rows by name. start gives each test a fresh desktop and stop
 * disposes every window, so searches through Window.getWindows see only the current test's
 * windows. Components are found through SiteManagerTest.all, so each get(n) index follows the
 * order of the component tree.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.filetransfer.SftpPipes;
import com.elrorio.filetransfer.FileTransfer;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The session as the window's controls start it (needs a display). Every site is an SFTP site (the
 * mode names are hidden); the SFTP servers run over pipes, as the SSH step can't pass here.
 */
class SessionTest {
    /**
     * JUnit gives each test a new empty folder here, and each test's SftpPipes serves it as the
     * remote side.
     */
    @TempDir
    Path remote;
    /**
     * Built on the event thread in start; the component searches run through its content pane and
     * menu bar.
     */
    FtpDesktop desktop;
    /**
     * Taken as the owner of the first LocalTreePanel under the desktop, so it is the controller
     * that the desktop's own panels talk to.
     */
    ApplicationFrame controller;

    @BeforeEach
    void start() throws Exception {
        // Swing components are created on the event thread; invokeAndWait makes the desktop ready
        // before the test continues.
        SwingUtilities.invokeAndWait(() -> desktop = new FtpDesktop());
        controller = (ApplicationFrame) SiteManagerTest.all(desktop.getContentPane(), LocalTreePanel.class).get(0).owner;
    }

    @AfterEach
    void stop() throws Exception {
        // Disposes every window, including dialogs a failed test left open, so later searches by
        // window class cannot pick up a stale one.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** The option pane of a showing dialog, once one shows. */
    static JOptionPane optionPane() throws Exception {
        // Filled inside the condition, which only returns true once it holds a pane, so the
        // earlier polls leave it empty.
        List<JOptionPane> found = new ArrayList<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                // Only showing dialogs are searched, so a dialog that has closed but was not yet
                // disposed is skipped.
                if (w.isShowing() && w instanceof javax.swing.JDialog) {
                    found.addAll(SiteManagerTest.all(((javax.swing.JDialog) w).getContentPane(), JOptionPane.class));
                }
            }
            return !found.isEmpty();
        });
        // The first pane of the first showing dialog in Window.getWindows order.
        return found.get(0);
    }

    /** Waits until the condition holds, on the event thread. */
    static void await(Callable<Boolean> condition) throws Exception {
        // 200 polls with 50 ms sleeps give a condition about ten seconds, plus the time of the
        // checks, before the test fails with "timed out".
        for (int i = 0; i < 200; i++) {
            // A one-element array lets the lambda on the event thread hand its result back to this
            // thread.
            boolean[] done = new boolean[1];
            // The condition runs on the event thread, so it reads Swing state between events. A
            // checked exception is wrapped and makes invokeAndWait throw, which fails the test at
            // once instead of polling on.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    done[0] = condition.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            if (done[0]) {
                return;
            }
            // The sleep is on the test thread, so the event thread stays free to handle the events
            // the condition waits for.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The showing window of the class, once it shows. */
    static <T extends Window> T window(Class<T> type) throws Exception {
        // The condition returns on the first match, so found holds exactly one window when await
        // returns.
        List<T> found = new ArrayList<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.add(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Types the host and port, presses the connect button, and answers the login form. */
    void connect(String host, int port) throws Exception {
        // The host text, the port and the click run in one event task, so the click sees both
        // fields already filled.
        SwingUtilities.invokeAndWait(() -> {
            controller.getHostField().setText(host);
            SiteManagerTest.all(desktop.getContentPane(), PortField.class).get(0).field.setText(String.valueOf(port));
            SiteManagerTest.all(desktop.getContentPane(), ConnectButton.class).get(0).doClick();
        });
        // The login dialog opens after the click, possibly later; window waits until it shows.
        LoginDialog login = window(LoginDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The first TextInputPanel's field takes the user name, and the button served by
            // FormActionListener submits the form.
            TextInputPanel.getTextField(SiteManagerTest.all(login.getContentPane(), TextInputPanel.class).get(0)).setText("anna");
            SiteManagerTest.button(login.getContentPane(), FormActionListener.class).doClick();
        });
    }

    /**
     * One string per row: the name from column 1, plus ":" and column 2 when that is not null. A
     * five-byte file gives "pom.xml:5", and a folder or ".." with no size gives just its name.
     * Column 0 holds the icon.
     */
    static List<String> rows(JTable table) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            rows.add(table.getValueAt(row, 1) + (table.getValueAt(row, 2) == null ? "" : ":" + table.getValueAt(row, 2)));
        }
        return rows;
    }

    /**
     * The text of the first JTextArea inside the second LogPanel; index 1 depends on the order of
     * the panels in the tree.
     */
    String remoteLog() {
        return SiteManagerTest.all(SiteManagerTest.all(desktop.getContentPane(), LogPanel.class).get(1), JTextArea.class).get(0).getText();
    }

    @Test
    void connectListsTheRemoteFolderAndDisconnectEmptiesIt() throws Exception {
        // One folder and one five-byte file, so the listing is expected to be "..", "pom.xml:5"
        // and "sub".
        Files.createDirectory(remote.resolve("sub"));
        Files.writeString(remote.resolve("pom.xml"), "12345");
        JTable table = FileTablePanel.getTable(SiteManagerTest.all(desktop.getContentPane(), TransferPanel.class).get(0));
        // try-with-resources stops the server after the test. The session reaches it when connect
        // is given localhost and port 22.
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            connect("localhost", 22);
            // Three rows are the parent entry plus the two entries; the listing arrives later, so
            // the test waits for it.
            await(() -> table.getRowCount() == 3);
            assertEquals(List.of("..", "pom.xml:5", "sub"), rows(table));
            assertEquals(null, table.getValueAt(1, 0), "a remote entry takes no local file's icon");
            assertTrue(controller.isOnline());
            CloseAction disconnect = SiteManagerTest.all(desktop.getContentPane(), CloseAction.class).get(0);
            assertTrue(disconnect.isEnabled());
            assertTrue(remoteLog().contains("Connected to localhost"), remoteLog());
            // Reads the private user field of FileTransfer from controller.client, to show that
            // the login form's name reached the client.
            java.lang.reflect.Field user = FileTransfer.class.getDeclaredField("user");
            user.setAccessible(true);
            assertEquals("anna", user.get(controller.client));
            // First waits until no SessionThread is alive. It then fires the host field's action
            // while online and checks that this did not start another one.
            await(SessionTest::noSessionThread);
            SwingUtilities.invokeAndWait(controller.getHostField()::postActionEvent);
            assertTrue(noSessionThread());

            // "sub" is empty, so its listing holds only ".."; opening ".." brings back the three
            // rows.
            SwingUtilities.invokeAndWait(() -> controller.openFolder("sub"));
            await(() -> table.getRowCount() == 1);
            SwingUtilities.invokeAndWait(() -> controller.openFolder(".."));
            await(() -> table.getRowCount() == 3);

            // invokeLater, because the click opens a modal DisconnectDialog; invokeAndWait would
            // block the test thread until that dialog closed, and nothing would press OK.
            SwingUtilities.invokeLater(disconnect::doClick);
            DisconnectDialog confirm = window(DisconnectDialog.class);
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(confirm.getContentPane(), OkButton.class).get(0).doClick());
            // After the confirm, the table is emptied and the disconnect action is disabled; the
            // test waits for both.
            await(() -> table.getRowCount() == 0 && !disconnect.isEnabled());
            assertFalse(controller.isOnline());
            assertTrue(remoteLog().contains("Disconnected from localhost"), remoteLog());
        }
    }

    /**
     * Scans every live thread for a SessionThread instance; a thread that has ended no longer
     * appears.
     */
    static boolean noSessionThread() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SessionThread);
    }

    @Test
    void failedConnectIsLoggedShownAndLeavesNoThreadWaiting() throws Exception {
        // No host is typed, so the connect stops at once and the log gets "Error: The site lacks
        // its server".
        SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(desktop.getContentPane(), ConnectButton.class).get(0).doClick());
        await(() -> remoteLog().contains("Error: The site lacks its server"));
        // A version line of 408 characters. The message must show the whole line, yet its window
        // must stay narrower than 1280 pixels.
        String version = "SSH-1.5-" + "x".repeat(400);
        // Port 0 picks a free port, the backlog is 1, and the socket listens on the loopback
        // address only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Answers the single connection with the version line and closes it.
            Thread greeter = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write((version + "\r\n").getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            greeter.start();
            connect("127.0.0.1", server.getLocalPort());
            JOptionPane message = optionPane();
            assertEquals("unsupported protocol version: " + version, ((JTextArea) message.getMessage()).getText());
            assertTrue(SwingUtilities.getWindowAncestor(message).getWidth() < 1280);
            assertTrue(remoteLog().contains("Error: unsupported protocol version"), remoteLog());
            // A connect that failed must not log a disconnect, must leave the controller offline
            // and must leave no SessionThread waiting.
            assertFalse(remoteLog().contains("Disconnected"), remoteLog());
            assertFalse(controller.isOnline());
            await(SessionTest::noSessionThread);
            // Setting the value closes the message box, so the dialog does not outlive the server.
            SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
        }
    }

    /** Selects the rows of the names in a list. */
    static void select(FileTablePanel view, String... names) throws Exception {
        // The selection is cleared first, then each row whose name in column 1 is in names is
        // added. Names with no row are ignored.
        JTable table = FileTablePanel.getTable(view);
        SwingUtilities.invokeAndWait(() -> {
            table.clearSelection();
            for (int row = 0; row < table.getRowCount(); row++) {
                if (List.of(names).contains(table.getValueAt(row, 1).toString())) {
                    table.addRowSelectionInterval(row, row);
                }
            }
        });
    }

    /** Connects over pipes to a server in the remote folder, with the local folder shown on the left. */
    LocalTreePanel connectWithLocal(Path local) throws Exception {
        // The first LocalTreePanel is the left-hand view of local files.
        LocalTreePanel view = SiteManagerTest.all(desktop.getContentPane(), LocalTreePanel.class).get(0);
        // The local folder is set before connecting, so uploads read from it.
        SwingUtilities.invokeAndWait(() -> controller.setLocalDirectory(local.toFile()));
        connect("localhost", 22);
        // isOnline serves as the condition through a method reference.
        await(controller::isOnline);
        return view;
    }

    void click(Class<? extends javax.swing.AbstractButton> entry) throws Exception {
        // Clicks the first menu bar item of the class on the event thread and returns when that
        // click has been handled.
        SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(desktop.getJMenuBar(), entry).get(0).doClick());
    }

    @Test
    void uploadAndDownloadBringFilesAndFoldersAcrossAndBack(@TempDir Path local) throws Exception {
        // Two top-level files and a folder with a five-byte file, so the upload has to create a
        // remote folder and fill it.
        Files.writeString(local.resolve("a.txt"), "alpha");
        Files.writeString(local.resolve("b.txt"), "beta");
        Files.createDirectories(local.resolve("folder"));
        Files.writeString(local.resolve("folder/c.txt"), "gamma");
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            LocalTreePanel view = connectWithLocal(local);
            select(view, "a.txt", "b.txt", "folder");
            click(UploadAction.class);
            // The copy runs in the background, so the test waits until the nested file exists with
            // all 5 bytes.
            await(() -> Files.exists(remote.resolve("folder/c.txt")) && Files.size(remote.resolve("folder/c.txt")) == 5);
            assertEquals("alpha", Files.readString(remote.resolve("a.txt")));
            assertEquals("beta", Files.readString(remote.resolve("b.txt")));
            TransferPanel remoteView = SiteManagerTest.all(desktop.getContentPane(), TransferPanel.class).get(0);
            // Waits for the remote table to list b.txt with 4 bytes and for controller.progress to
            // be null, so the upload is over before the download starts.
            await(() -> rows(FileTablePanel.getTable(remoteView)).contains("b.txt:4") && controller.progress == null);

            // Downloads go into a new empty folder, set as the local directory, so the test does
            // not read the uploaded originals.
            Path back = Files.createDirectory(local.resolve("back"));
            SwingUtilities.invokeAndWait(() -> controller.setLocalDirectory(back.toFile()));
            select(remoteView, "a.txt", "folder");
            click(DownloadAction.class);
            await(() -> Files.exists(back.resolve("folder/c.txt")) && Files.size(back.resolve("folder/c.txt")) == 5);
            assertEquals("alpha", Files.readString(back.resolve("a.txt")));
            // The download is done when the local view lists a.txt with 5 bytes and both the close
            // and download actions are enabled again.
            await(() -> rows(FileTablePanel.getTable(view)).contains("a.txt:5")
                    && SiteManagerTest.all(desktop.getContentPane(), CloseAction.class).get(0).isEnabled()
                    && SiteManagerTest.all(desktop.getJMenuBar(), DownloadAction.class).get(0).isEnabled());
        }
    }

    @Test
    void anUploadAsksBeforeItOverwritesAndNoSkipsTheFile(@TempDir Path local) throws Exception {
        Files.writeString(local.resolve("a.txt"), "alpha");
        Files.writeString(local.resolve("b.txt"), "beta");
        // A three-byte b.txt already on the remote side makes the upload ask before it overwrites.
        Files.writeString(remote.resolve("b.txt"), "old");
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            LocalTreePanel view = connectWithLocal(local);
            TransferPanel remoteView = SiteManagerTest.all(desktop.getContentPane(), TransferPanel.class).get(0);
            // Waits until the remote listing shows the existing three-byte b.txt before uploading.
            await(() -> rows(FileTablePanel.getTable(remoteView)).contains("b.txt:3"));
            select(view, "a.txt", "b.txt");
            click(UploadAction.class);
            JOptionPane question = optionPane();
            // Answering NO skips b.txt only; a.txt still goes across.
            SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
            await(() -> Files.exists(remote.resolve("a.txt")) && Files.size(remote.resolve("a.txt")) == 5);
            // The pause leaves time for an unwanted overwrite to land before the test checks that
            // b.txt still says "old".
            Thread.sleep(200);
            assertEquals("old", Files.readString(remote.resolve("b.txt")));
        }
    }

    @Test
    void stoppingAnEntryOfTheProgressDialogStopsThatFile(@TempDir Path local) throws Exception {
        // 20,000,000 zero bytes, so the upload of this file is still running when its entry is
        // stopped.
        Files.write(local.resolve("big.bin"), new byte[20_000_000]);
        Files.writeString(local.resolve("small.txt"), "small");
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            select(connectWithLocal(local), "big.bin", "small.txt");
            click(UploadAction.class);
            ProgressEntry[] big = new ProgressEntry[1];
            // Polls up to 5000 times, about a millisecond apart, until the progress dialog exists
            // and has an entry keyed "big.bin".
            for (int i = 0; i < 5000 && big[0] == null; i++) {
                TransferProgressDialog dialog = controller.progress;
                big[0] = dialog == null ? null : (ProgressEntry) dialog.entries.get("big.bin");
                Thread.sleep(1);
            }
            // Stopping this one entry must end only big.bin. small.txt still arrives whole, and
            // big.bin stays shorter than 20,000,000 bytes.
            big[0].setAborted(true);
            await(() -> Files.exists(remote.resolve("small.txt")) && Files.size(remote.resolve("small.txt")) == 5);
            // The upload action is enabled again once the whole batch is over.
            await(() -> SiteManagerTest.all(desktop.getJMenuBar(), UploadAction.class).get(0).isEnabled());
            assertTrue(Files.size(remote.resolve("big.bin")) < 20_000_000);
        }
    }

    @Test
    void aFailedDownloadOrListingBeforeAnUploadIsLogged(@TempDir Path local) throws Exception {
        Files.writeString(local.resolve("a.txt"), "alpha");
        Files.writeString(remote.resolve("r.txt"), "remote");
        // A sibling path of the remote folder, where the folder is moved so that the remote
        // listing fails.
        Path moved = remote.resolveSibling(remote.getFileName() + "-moved");
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            LocalTreePanel view = connectWithLocal(local);
            TransferPanel remoteView = SiteManagerTest.all(desktop.getContentPane(), TransferPanel.class).get(0);
            await(() -> rows(FileTablePanel.getTable(remoteView)).contains("r.txt:6"));
            // The file is deleted after it was listed, so the download of the selected r.txt fails
            // and logs the first error.
            Files.delete(remote.resolve("r.txt"));
            select(remoteView, "r.txt");
            click(DownloadAction.class);
            await(() -> remoteLog().contains("Error: "));
            await(() -> SiteManagerTest.all(desktop.getJMenuBar(), UploadAction.class).get(0).isEnabled());

            // With the served folder moved away, the listing before the upload fails and shows a
            // message box; that is the second error.
            Files.move(remote, moved);
            select(view, "a.txt");
            click(UploadAction.class);
            JOptionPane message = optionPane();
            SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
            // The limit -1 keeps trailing empty pieces, so pieces minus one counts the
            // occurrences. For example, "a Error: b Error: " splits into 3 pieces, which gives 2.
            assertEquals(2, remoteLog().split("Error: ", -1).length - 1, remoteLog());
        } finally {
            // Moves the folder back, so the remote folder exists again for JUnit's cleanup.
            if (Files.exists(moved)) {
                Files.move(moved, remote);
            }
        }
    }

    /** Connects, makes the remote side the active one and selects its a.txt. */
    TransferPanel selectRemoteFile(Path local) throws Exception {
        connectWithLocal(local);
        TransferPanel remoteView = SiteManagerTest.all(desktop.getContentPane(), TransferPanel.class).get(0);
        await(() -> rows(FileTablePanel.getTable(remoteView)).contains("a.txt:5"));
        // The RemoteModeButton makes the remote view the active side, so the menu's delete and
        // rename act on its selection.
        SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(desktop.getContentPane(), RemoteModeButton.class).get(0).doClick());
        select(remoteView, "a.txt");
        return remoteView;
    }

    @Test
    void deleteOnTheRemoteSideListsTheFolderOnce(@TempDir Path local) throws Exception {
        Files.writeString(remote.resolve("a.txt"), "alpha");
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            TransferPanel remoteView = selectRemoteFile(local);
            int[] listings = new int[1];
            // Counts every model event from this point on; one listing is expected to raise one
            // event.
            remoteView.model.addTableModelListener(e -> listings[0]++);
            // invokeLater, because the delete opens a modal DeleteDialog that the next line
            // answers.
            SwingUtilities.invokeLater(() -> SiteManagerTest.all(desktop.getJMenuBar(), DeleteAction.class).get(0).doClick());
            FileActionsTest.press(window(DeleteDialog.class), OkButton.class);
            await(() -> rows(FileTablePanel.getTable(remoteView)).equals(List.of("..")));
            // The pause lets a second listing arrive, if one came, before the count is checked.
            Thread.sleep(300);
            assertEquals(1, listings[0]);
            assertFalse(Files.exists(remote.resolve("a.txt")));
        }
    }

    @Test
    void renameOnTheRemoteSideGoesThroughTheSession(@TempDir Path local) throws Exception {
        Files.writeString(remote.resolve("a.txt"), "alpha");
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            TransferPanel remoteView = selectRemoteFile(local);
            // invokeLater, because the rename opens a modal InputDialog; its first text field
            // takes the new name.
            SwingUtilities.invokeLater(() -> SiteManagerTest.all(desktop.getJMenuBar(), RenameAction.class).get(0).doClick());
            InputDialog input = window(InputDialog.class);
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(input.getContentPane(), javax.swing.JTextField.class).get(0).setText("z.txt"));
            FileActionsTest.press(input, OkButton.class);
            await(() -> rows(FileTablePanel.getTable(remoteView)).equals(List.of("..", "z.txt:5")));
            assertEquals("alpha", Files.readString(remote.resolve("z.txt")));
            // The log line shows that the rename went through the session rather than the local
            // file system.
            assertTrue(remoteLog().contains("Renamed a.txt z.txt"), remoteLog());
        }
    }
}
