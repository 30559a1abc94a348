package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.filetransfer.SftpPipes;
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
    @TempDir
    Path remote;
    FtpDesktop desktop;
    ApplicationFrame controller;

    @BeforeEach
    void start() throws Exception {
        SwingUtilities.invokeAndWait(() -> desktop = new FtpDesktop());
        controller = (ApplicationFrame) SiteManagerTest.all(desktop.getContentPane(), LocalTreePanel.class).get(0).owner;
    }

    @AfterEach
    void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> desktop.dispose());
    }

    /** Waits until the condition holds, on the event thread. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            boolean[] done = new boolean[1];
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
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The showing window of the class, once it shows. */
    static <T extends Window> T window(Class<T> type) throws Exception {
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
        SwingUtilities.invokeAndWait(() -> {
            controller.getHostField().setText(host);
            SiteManagerTest.all(desktop.getContentPane(), PortField.class).get(0).field.setText(String.valueOf(port));
            SiteManagerTest.all(desktop.getContentPane(), ConnectButton.class).get(0).doClick();
        });
        ActionPanel login = window(ActionPanel.class);
        SwingUtilities.invokeAndWait(() -> {
            TextInputPanel.getTextField(SiteManagerTest.all(login.getContentPane(), TextInputPanel.class).get(0)).setText("anna");
            SiteManagerTest.button(login.getContentPane(), FormActionListener.class).doClick();
        });
    }

    static List<String> rows(JTable table) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            rows.add(table.getValueAt(row, 1) + (table.getValueAt(row, 2) == null ? "" : ":" + table.getValueAt(row, 2)));
        }
        return rows;
    }

    String remoteLog() {
        return SiteManagerTest.all(SiteManagerTest.all(desktop.getContentPane(), LogPanel.class).get(1), JTextArea.class).get(0).getText();
    }

    @Test
    void connectListsTheRemoteFolderAndDisconnectEmptiesIt() throws Exception {
        Files.createDirectory(remote.resolve("sub"));
        Files.writeString(remote.resolve("a.txt"), "12345");
        JTable table = FileTablePanel.getTable(SiteManagerTest.all(desktop.getContentPane(), TransferPanel.class).get(0));
        try (SftpPipes pipes = new SftpPipes(SftpPipes.OPENSSH, remote.toFile())) {
            connect("localhost", 22);
            await(() -> table.getRowCount() == 3);
            assertEquals(List.of("..", "a.txt:5", "sub"), rows(table));
            assertTrue(controller.isOnline());
            CloseAction disconnect = SiteManagerTest.all(desktop.getContentPane(), CloseAction.class).get(0);
            assertTrue(disconnect.isEnabled());
            assertTrue(remoteLog().contains("Connected to localhost"), remoteLog());

            SwingUtilities.invokeAndWait(() -> controller.openFolder("sub"));
            await(() -> table.getRowCount() == 1);
            SwingUtilities.invokeAndWait(() -> controller.openFolder(".."));
            await(() -> table.getRowCount() == 3);

            SwingUtilities.invokeLater(disconnect::doClick);
            MessageDialog2 confirm = window(MessageDialog2.class);
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.all(confirm.getContentPane(), OkButton.class).get(0).doClick());
            await(() -> table.getRowCount() == 0 && !disconnect.isEnabled());
            assertFalse(controller.isOnline());
            assertTrue(remoteLog().contains("Disconnected from localhost"), remoteLog());
        }
    }

    @Test
    void failedConnectIsLoggedShownAndLeavesNoThreadWaiting() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread greeter = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write("220 test server ready\r\n".getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            greeter.start();
            connect("127.0.0.1", server.getLocalPort());
            JOptionPane message = SiteManagerTest.all(window(javax.swing.JDialog.class).getContentPane(), JOptionPane.class).get(0);
            assertEquals("connection closed during version exchange", message.getMessage());
            assertTrue(remoteLog().contains("Error: connection closed during version exchange"), remoteLog());
            assertFalse(controller.isOnline());
            await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SessionThread));
            SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
        }
    }
}
