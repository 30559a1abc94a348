/*
 * Implements the transfer primitives on an FTP session. open copies the inherited settings into a
 * new ClientSession, lets a subclass adjust it, and forwards the client's command and reply events
 * as FileTransfer events. It then connects, logs in and applies the text or binary mode. Every
 * other primitive needs open to have run, since each one dereferences session. The secure flag and
 * certificate listener are fixed at construction and passed to each session that is made.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.cookie.ClientSession;
import com.elrorio.inet.cookie.CommandEvent;
import com.elrorio.inet.cookie.FileEntry;
import com.elrorio.inet.cookie.FtpClient;
import com.elrorio.inet.cookie.ResponseEvent;
import com.elrorio.inet.cookie.TransferListenerAdapter;
import com.elrorio.inet.ssl.CertificateListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The transfers over an FTP session (com.elrorio.inet.cookie.ClientSession), whose commands and
 * replies are fired as events. FtpTransfer and FtpsTransfer differ in the session's channels.
 */
abstract class AbstractFtpTransfer extends FileTransfer {
    private final boolean secure;
    private final CertificateListener certificateListener;
    protected ClientSession session;
    protected String account;
    protected boolean extendedAddresses;

    AbstractFtpTransfer(boolean secure, CertificateListener certificateListener) {
        this.secure = secure;
        this.certificateListener = certificateListener;
        // Sets the default before any setter runs, so a later setPort still overrides 21.
        port = 21;
    }

    /** Sets up the session before its client is made. */
    protected void configure(ClientSession session) throws Exception {
    }

    protected void open() throws Exception {
        session = new ClientSession(host, port, encoding);
        session.setSecure(secure);
        session.setCertificateListener(certificateListener);
        session.setUser(user);
        session.setPassword(password);
        session.setAccount(account);
        session.setAutoMode(autoMode);
        session.setLogging(logging);
        session.setTimeout((int) timeout);
        session.setPassive(passive);
        session.setProxy(proxyHost, proxyPort);
        // Runs after every setting is copied and before getClient, so a subclass sees the complete
        // session and can change it before the client is taken.
        configure(session);
        FtpClient client = session.getClient();
        client.setHostAddressEnabled(extendedAddresses);
        // The listener is attached before connect, so the commands and replies of connect and
        // login are already forwarded to this client's listeners.
        client.addTransferListener(new TransferListenerAdapter() {
            public void onCommand(CommandEvent event) {
                fire(new FileTransferCommandEvent(AbstractFtpTransfer.this, event.getCommand()));
            }

            public void onResponse(ResponseEvent event) {
                fire(new FileTransferResponseEvent(AbstractFtpTransfer.this, event.getResponse()));
            }
        });
        session.connect();
        session.login();
        // Applies textMode now, because mode() does nothing while session is null, for example
        // when setTextMode ran before connect.
        mode();
    }

    protected void close() {
        // If no session was ever made there is nothing to log out; the field is not cleared
        // afterwards.
        if (session != null) {
            session.logout();
        }
    }

    public boolean isConnected() {
        // Returns false before the first open; after that it reports what the client says.
        return session != null && session.getClient().isConnected();
    }

    @Override
    protected void mode() throws Exception {
        if (session != null) {
            // textMode picks 1, otherwise 2, as the file type value handed to the session.
            session.setFileType(textMode ? 1 : 2);
        }
    }

    protected void cd(String dir) throws Exception {
        session.changeDir(dir);
    }

    protected String pwd() throws Exception {
        return session.getCurrentDir();
    }

    protected Vector list(String dir) throws Exception {
        Vector entries = new Vector();
        Vector listed = session.getClient().listDetails(dir);
        for (int i = 0; i < listed.size(); i++) {
            FileEntry entry = (FileEntry) listed.elementAt(i);
            // No date is taken from the listing, so every entry reports lastModified 0; each
            // entry's path is dir joined with its name.
            entries.addElement(new Entry(dir, entry.getName(), entry.isDirectory(), entry.getSize(), 0L));
        }
        return entries;
    }

    protected long size(String path) throws Exception {
        return session.getClient().getFileSize(path);
    }

    protected InputStream read(String path, long offset) throws Exception {
        return session.getClient().openDownloadStream(path, offset);
    }

    protected OutputStream write(String path, long offset) throws Exception {
        return session.getClient().openUploadStream(path, false, offset);
    }

    protected void mkdir(String path) throws Exception {
        session.getClient().makeDirectory(path);
    }

    protected void rmdir(String path) throws Exception {
        session.getClient().removeDirectory(path, false);
    }

    protected void delete(String path) throws Exception {
        session.getClient().deleteFile(path);
    }

    protected void rename(String from, String to) throws Exception {
        session.getClient().renameFile(from, to);
    }
}
