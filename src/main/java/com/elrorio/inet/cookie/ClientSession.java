/*
 * Keeps the settings of one connection and hands them to a lazily made FtpClient, which does the
 * protocol work. The settings reach the client only when connect and login copy them in, so a
 * setter called later has no effect until the next such call; the usual order is the setters, then
 * connect, then login, then file operations. The session is also the ErrorHandler of the threads
 * it starts, so a failure on either side of an upload or a server-to-server copy closes both
 * sessions.
 */
package com.elrorio.inet.cookie;

import com.elrorio.inet.ssl.CertificateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.KeyManager;

/**
 * A session with an FTP server over one FtpClient: its settings, the operations of the upload
 * threads, and the uploads and server-to-server transfers that run in threads of their own.
 */
public class ClientSession implements ErrorHandler {
    private final String host;
    private final int port;
    private final String encoding;
    /**
     * Holds the proxy type; the package reads it through getSettings, and setProxyType writes to
     * it.
     */
    private final ProxySettings settings = new ProxySettings();
    /**
     * Made by the first getClient call, so whatever the secure flag and key managers hold at that
     * moment decide the transport for the life of the session.
     */
    private FtpClient client;
    private ListingParser listingParser;
    private CertificateListener certificateListener;
    private String user;
    private String password;
    /**
     * Starts at 2, binary by the getFileType doc.
     */
    private int mode = 2;
    /**
     * Used as both the connect timeout and the read timeout of the client.
     */
    private int timeout;
    private String remotePath;
    private String proxyHost;
    private int proxyPort;
    private Locale locale = Locale.US;
    private boolean secure;
    private File localDir;
    private int bufferSize = 8192;
    /**
     * Number of connect attempts; any value below 2 still gives exactly one attempt.
     */
    private int retries = 1;
    private boolean passive = true;
    private String rootDir;
    private String domain;
    /**
     * Filled by login with the server's starting directory, before remotePath is entered.
     */
    private String homeDir;
    private String account;
    private boolean autoMode;
    private boolean logging;
    private KeyManager[] keyManagers;
    /**
     * Volatile because close may run on another thread than the one that reads isAborted; it is
     * set by close and never cleared here, so a closed session stays aborted.
     */
    private volatile boolean aborted;

    public ClientSession(String host, int port, String encoding) {
        this.host = host;
        this.port = port;
        this.encoding = encoding;
    }

    /**
     * Gives the package the proxy settings without a public getter.
     */
    static ProxySettings getSettings(ClientSession session) {
        return session.settings;
    }

    /**
     * Lets the package change a session's directory; it goes straight to changeDir.
     */
    static void setDir(ClientSession session, String dir) throws FtpException {
        session.changeDir(dir);
    }

    /** The client of this session, made on first use: implicit FTPS when the session is secure. */
    public synchronized FtpClient getClient() {
        // The method is synchronized, so two threads calling it at once still share a single
        // client.
        if (client == null) {
            client = secure ? new FtpClient(new SslSocketTransport(certificateListener, true, keyManagers),
                    new SslSocketTransport(certificateListener, false, keyManagers)) : new FtpClient();
            // Back-link that lets the client use this session's listing parser and name it as the
            // source of its events.
            client.client = this;
        }
        return client;
    }

    public void connect() throws FtpException {
        // Copies the settings into the client on every connect, so a reconnect picks up values
        // changed since the last one.
        FtpClient c = getClient();
        c.host = host;
        c.port = port;
        c.encoding = encoding;
        c.timeout = timeout;
        c.readTimeout = timeout;
        c.bufferSize = bufferSize;
        c.autoMode = autoMode;
        c.logging = logging;
        c.setPassiveEnabled(passive);
        c.setPreserveTransfer(secure);
        // With retries 3, the first two failures are swallowed and the third is thrown; with
        // retries 1 or less, the first failure is thrown.
        for (int attempt = 1;; attempt++) {
            try {
                // false asks openConnection not to log in, since login is a separate call.
                c.openConnection(false);
                return;
            } catch (FtpException e) {
                if (attempt >= retries) {
                    throw e;
                }
            }
        }
    }

    public void login() throws FtpException {
        FtpClient c = getClient();
        // The credentials are handed over only here, so setUser or setPassword after connect still
        // count.
        c.user = user;
        c.password = password;
        c.account = account;
        c.login();
        // Read before entering remotePath, so homeDir keeps the directory the server started in.
        homeDir = c.getCurrentDirectory();
        if (remotePath != null) {
            c.changeDirectory(remotePath);
        }
    }

    public void logout() {
        getClient().disconnect();
    }

    /** Aborts the transfer that runs and drops its data connection. */
    public void close() {
        // Set first, so isAborted already reports true while the client's abort and the closing of
        // the data channel run.
        aborted = true;
        getClient().abort();
        getClient().closeDataChannel();
    }

    public boolean isAborted() {
        return aborted;
    }

    public String sendCommand(String command) throws FtpException {
        return getClient().sendCommand(command);
    }

    public void changeDir(String dir) throws FtpException {
        getClient().changeDirectory(dir);
    }

    public String getCurrentDir() throws FtpException {
        return getClient().getCurrentDirectory();
    }

    public boolean exists(String path) {
        try {
            // Any FtpException counts as absent, so a lost connection, a missing path and a reply
            // that lists no names all give false.
            return !getClient().listNames(path).isEmpty();
        } catch (FtpException e) {
            return false;
        }
    }

    /** Names the file that the next transfer moves, for its progress events. */
    public void prepare(String remotePath, File file) {
        // The file is used only for its name and is not opened; a null file throws
        // NullPointerException.
        getClient().fileName = file.getName();
        getClient().filePath = remotePath;
    }

    public void setName(String name) {
        getClient().fileName = name;
    }

    /** The transfer type of the session's files: its mode, 1 (ASCII) or 2 (binary). */
    public int getFileType(String name) {
        return mode;
    }

    public void setFileType(int type) throws FtpException {
        // Goes to the client at once, unlike setMode, which only stores the value.
        getClient().setTransferType(type);
    }

    /** Uploads a file; false when it failed. */
    public boolean upload(File file, String remotePath) {
        // try-with-resources closes the local file whether the transfer succeeds or fails.
        try (InputStream in = new FileInputStream(file)) {
            // The local length is passed as the size; append false and resume point 0 send the
            // file from its first byte.
            getClient().transferStream(in, remotePath, false, 0L, file.length(), false);
            return true;
        } catch (FtpException | IOException e) {
            // The exception is dropped and failure shows only as false; unchecked exceptions still
            // propagate.
            return false;
        }
    }

    /** Uploads the files below localDir to remoteDir in a second session; returns its thread. */
    public Thread uploadFiles(Vector files, String remoteDir, File localDir) {
        Thread thread = new FileUploadThread(this, this, remotePath, files, remoteDir, localDir, true);
        // Started before it is returned, so a caller can join the thread to wait for the uploads.
        thread.start();
        return thread;
    }

    /** Uploads the named files of the local folder to remoteDir in a second session; returns its thread. */
    public Thread uploadFileList(Vector names, String remoteDir, File localFolder) {
        Thread thread = new FileListUploadThread(this, this, names, true, remoteDir, localFolder);
        thread.start();
        return thread;
    }

    /**
     * Copies a file from this server to the target's server (FXP): the target must be waiting in
     * passive mode and this session in active mode to its address.
     */
    public void transferTo(ClientSession target, String path) {
        // The store side is started first, but the two threads run concurrently, so nothing here
        // orders the commands they send to the two servers.
        new AsyncStoreThread(this, target, this, path).start();
        new AsyncRetrieveThread(this, target, this, path).start();
    }

    /** One side of a server-to-server transfer, or an upload thread, failed: both sessions stop. */
    public void handle(ClientSession session, ClientSession altSession, String path, Exception e) {
        // Both sessions are closed even when only one failed, which marks each of them aborted;
        // neither is logged out.
        session.close();
        altSession.close();
    }

    public ListingParser getListingParser() {
        return listingParser;
    }

    public void setListingParser(ListingParser listingParser) {
        this.listingParser = listingParser;
    }

    public void setCertificateListener(CertificateListener certificateListener) {
        this.certificateListener = certificateListener;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(int type) {
        // Unlike setProxy, this writes straight into the settings object.
        settings.setProxyType(type);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        // Counts only if called before the first getClient, which builds the transport from it.
        this.secure = secure;
    }

    public File getLocalDir() {
        return localDir;
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        // Reaches the client only at the next connect.
        this.bufferSize = bufferSize;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        // Read only by connect, so it applies from the next connect on.
        this.retries = retries;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        // Applied at connect through setPassiveEnabled.
        this.passive = passive;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getHomeDir() {
        return homeDir;
    }

    public void setHomeDir(String homeDir) {
        this.homeDir = homeDir;
    }

    /** The account that the login sends, if any. */
    public void setAccount(String account) {
        this.account = account;
    }

    /** The keys that identify this client in the TLS handshakes of a secure session. */
    public void setKeyManagers(KeyManager[] keyManagers) {
        // Read only when the client is made, so later changes do not reach an existing client.
        this.keyManagers = keyManagers;
    }

    /** Writes each command to the standard output, when true. */
    public void setLogging(boolean logging) {
        // Copied into the client at connect.
        this.logging = logging;
    }

    /** Picks ASCII or binary for each file by its type, when true. */
    public void setAutoMode(boolean autoMode) {
        // Copied into the client at connect, like logging.
        this.autoMode = autoMode;
    }
}
