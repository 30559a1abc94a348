/*
 * The @BeforeAll step has keytool create one self-signed RSA key pair in a static temp folder and
 * builds a server-side TLS context from it. A test starts a loopback TLS server that greets each
 * client completing the handshake, then connects an FTPS transfer made by TransferFactory on a
 * background future. It finds the certificate dialog through SessionTest.window and clicks a
 * choice on the Swing thread, and the future's value tells what happened. After each test,
 * user.home is restored, the server is closed and every window is disposed. The second test reuses
 * the same key store file for the import prompt.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransfer;
import java.awt.Window;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FTPS handshakes with a local TLS server whose key pair and certificate keytool makes, and the key
 * store prompt (needs a display).
 */
class CertificateTest {
    @TempDir
    static Path keys;
    @TempDir
    Path home;
    static SSLContext tls;
    ServerSocket server;
    /**
     * Captured when the instance is built, so stop can restore it after a test redirects
     * user.home.
     */
    String userHome = System.getProperty("user.home");

    @BeforeAll
    static void makeTheServersKey() throws Exception {
        Path store = keys.resolve("server.p12");
        // keytool comes from the running JDK. The certificate is valid for 2 days, and the store
        // and the key share one password.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost, O=Certificate Test", "-validity",
                "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // Stdout and stderr are merged and read to the end before waitFor, so keytool cannot block
        // on a full pipe.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            serverKeys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(serverKeys, "secret".toCharArray());
        tls = SSLContext.getInstance("TLS");
        // With no trust managers and no random source given, the defaults apply; the server only
        // needs to present its own key.
        tls.init(factory.getKeyManagers(), null, null);
    }

    @AfterEach
    void stop() throws Exception {
        System.setProperty("user.home", userHome);
        // server stays null in tests that never call serve.
        if (server != null) {
            server.close();
        }
        // Disposing on the Swing thread keeps a dialog left open by one test from being found by
        // the next.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** A TLS server that greets each client that completes the handshake. */
    void serve() throws Exception {
        // Port 0 picks a free port, the backlog is 5, and the socket binds to loopback only.
        server = tls.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Each accepted client must finish the handshake, then gets the greeting, and the
            // server waits for one byte or end of stream. After close, accept throws and the loop
            // ends.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    ((SSLSocket) s).startHandshake();
                    s.getOutputStream().write("220 test server ready\r\n".getBytes());
                    s.getInputStream().read();
                } catch (Exception e) {
                    // the client refused the certificate, or the server closed
                }
            }
        }).start();
    }

    /** Connects an FTPS transfer made for the site by the window of a new controller; returns the failure's message. */
    CompletableFuture<String> connect(SiteNode site) {
        ApplicationFrame controller = new ApplicationFrame();
        new AppSettings(controller, new Hashtable());
        controller.setSite(site);
        FileTransfer transfer = TransferFactory.createFtpsTransfer(site);
        transfer.setPort(server.getLocalPort());
        transfer.setHost(site.getServer());
        // A 2000 ms timeout bounds each connect attempt.
        transfer.setTimeout(2000L);
        // Connect runs off the test thread because it does not finish until a button in the dialog
        // is clicked. The future yields "connected" or the exception's message.
        return CompletableFuture.supplyAsync(() -> {
            try {
                transfer.connect();
                return "connected";
            } catch (FileTransferException e) {
                return e.getMessage();
            }
        });
    }

    static void choose(JButton choice) throws Exception {
        // invokeAndWait runs the click on the Swing thread and returns only after it is handled.
        SwingUtilities.invokeAndWait(choice::doClick);
    }

    @Test
    void theDialogsDecisionEndsOrKeepsTheConnectionAndTrustAlwaysIsSavedWithTheSite() throws Exception {
        // Redirects user.home, so the site file and anything the connect saves go to the temp
        // home.
        System.setProperty("user.home", home.toString());
        SiteRepository sites = new SiteRepository(home.resolve(".sites.properties").toFile());
        sites.insertSite(sites.createSite("Secure"), 0);
        ((SiteNode) sites.getRootNode().getChildAt(0)).setServer("127.0.0.1");
        sites.save();
        serve();

        CompletableFuture<String> refused = connect((SiteNode) sites.getRootNode().getChildAt(0));
        FileListPanel dialog = SessionTest.window(FileListPanel.class);
        // keytool makes a self-signed certificate, so the first two rows show the same name.
        assertEquals("CN=localhost,O=Certificate Test", dialog.fields.getValueAt(0, 1));
        assertEquals("CN=localhost,O=Certificate Test", dialog.fields.getValueAt(1, 1));
        for (int row = 0; row < dialog.fields.getRowCount(); row++) {
            // Each value's preferred renderer width must fit within its cell in column 1, so no
            // row is cut off.
            int needed = dialog.fields.prepareRenderer(dialog.fields.getCellRenderer(row, 1), row, 1).getPreferredSize().width;
            assertTrue(needed <= dialog.fields.getCellRect(row, 1, false).width, "row " + row + " shows in full");
        }
        choose(dialog.refuse);
        // Refusing ends the connect with the "not trusted" message.
        assertEquals("the server's certificate is not trusted", refused.get(30, TimeUnit.SECONDS));

        CompletableFuture<String> trusted = connect((SiteNode) sites.getRootNode().getChildAt(0));
        dialog = SessionTest.window(FileListPanel.class);
        choose(dialog.trustAlways);
        // Getting the greeting as the message shows that the handshake passed and the server's
        // reply was read.
        assertEquals("220 test server ready", trusted.get(30, TimeUnit.SECONDS));

        // Loading the site again from the file checks that trusting always was saved: this third
        // connect gets the greeting without any click.
        SiteNode saved = (SiteNode) new SiteRepository(home.resolve(".sites.properties").toFile()).getRootNode().getChildAt(0);
        assertEquals("220 test server ready", connect(saved).get(30, TimeUnit.SECONDS));
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof FileListPanel && w.isShowing());
        }
    }

    @Test
    void anEmptyPasswordInTheKeyStorePromptShowsItsMessageAndLoadsNothing() throws Exception {
        ApplicationFrame controller = new ApplicationFrame();
        new AppSettings(controller, new Hashtable());
        // invokeLater, because the prompt would block an invokeAndWait call until it closes.
        SwingUtilities.invokeLater(controller::importKeyStore);
        KeyStorePrompt prompt = SessionTest.window(KeyStorePrompt.class);
        SwingUtilities.invokeAndWait(() -> {
            prompt.file.setText(keys.resolve("server.p12").toString());
            // The path is filled in but the password is left empty before Load is clicked.
            prompt.load.doClick();
        });
        assertEquals("The password is empty", prompt.message.getText());
        assertTrue(prompt.isShowing());
    }
}
