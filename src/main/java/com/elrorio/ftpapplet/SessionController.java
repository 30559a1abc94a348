/*
 * Runs the window's side of a file-transfer session. Widgets register themselves through setters:
 * the views, status lines, fields, logs, handlers, button groups and menu bar. The controller
 * holds the shared state: the active side, the online flag, the site, the client and the remote
 * folder. connect(site) resets the trust and login state and starts a SessionThread. isReady,
 * prepareLogin, setLoggingIn, openConnection, prepareTransfer and finishSession are the steps of a
 * start, and each checks the client it works on. Remote jobs after the start run one at a time on
 * a single-thread executor through startTask, while widget changes are posted to the event thread.
 * The client's events return through the FileTransferListener methods, which write them to the
 * logs and keep remoteDirectory current.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferEvent;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FileTransfer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The controller's session role: the texts and colours of the window, the local and remote views,
 * the state that the actions change, and the session with a site: its client, the thread that
 * starts it, its listing in the remote view and its events in the logs.
 */
public class SessionController extends AppletController implements FileTransferListener {
    public static boolean disabled;
    public static boolean bypass;
    public static boolean enabled;
    public static boolean controlFlag;
    public static boolean flowFlag;

    /**
     * Starts empty, so getResourceString returns the keys themselves until setResources supplies a
     * language file.
     */
    private Properties resources = new Properties();
    private Color backgroundColor;
    private Color foregroundColor;
    /**
     * Every registered ActionHandler. setConnectionControls scans this list for CloseAction and
     * ConnectButton instances.
     */
    private final Vector handlers = new Vector();
    private final Vector buttonGroups = new Vector();
    /**
     * Its keys are what getRootFiles offers as local roots.
     */
    private Hashtable selectedFiles = new Hashtable();
    private File localDirectory;
    private LocalTreePanel localView;
    private TransferPanel remoteView;
    private StatusLabelPanel localStatus;
    private LogPanel localLog;
    private LogPanel remoteLog;
    private boolean logVisible = true;
    /**
     * False means the local list is the active side, true the remote list. Delete, rename, new
     * folder and the folder picker all follow this flag.
     */
    private boolean remoteMode;
    /**
     * Changed only through setOnline. It guards connect, refresh, and the remote jobs that check
     * offline().
     */
    private boolean online;
    private SiteNode site;
    private StatusLabelPanel remoteStatus;
    private JTextField hostField;
    private JTextField portField;
    private ParameterLoader parameters;
    private final TaskStatus taskStatus = new TaskStatus();
    /**
     * A single thread, so remote jobs run in the order they were submitted and never use the
     * client at the same time.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();
    /**
     * Set by handleSubmit and cleared by connect; setLoggingIn logs in only when it is set.
     */
    private boolean loginGiven;
    /**
     * Updated only by the changeDir event, so it stays null until the first folder change is
     * reported.
     */
    private String remoteDirectory;

    /** The client of the session with the site. */
    public FileTransfer client;
    TransferProgressDialog progress;
    /** Whether a TLS handshake of the session has shown a certificate. */
    boolean handshakeDone;
    /** The trust in the server's certificate: 0 ask, 1 trusted, 3 trusted for one connection. */
    int trustMode;
    /** The certificate dialog that shows. */
    FileListPanel certificateDialog;
    private MenuBarPanel menuBar;

    public void setResources(Properties resources) {
        this.resources = resources;
    }

    /** The text of a key in the language file; the key itself when the file has none. */
    public String getResourceString(String key) {
        // A missing key falls back to itself; for example, "Upload" with no entry in the file
        // shows "Upload".
        return resources.getProperty(key, key);
    }

    public String getString(String key) {
        return getResourceString(key);
    }

    public String translate(String key) {
        return getResourceString(key);
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getPanelColor() {
        return backgroundColor;
    }

    public void registerHandler(ActionHandler handler) {
        handlers.addElement(handler);
    }

    public void addButtonGroup(ButtonGroup group) {
        buttonGroups.addElement(group);
    }

    void setLocalView(LocalTreePanel view) {
        localView = view;
    }

    void setRemoteView(TransferPanel view) {
        remoteView = view;
    }

    void setLocalStatus(StatusLabelPanel status) {
        localStatus = status;
    }

    void setRemoteStatus(StatusLabelPanel status) {
        remoteStatus = status;
    }

    void setHostField(JTextField field) {
        hostField = field;
    }

    void setPortField(JTextField field) {
        portField = field;
    }

    public JTextField getHostField() {
        return hostField;
    }

    /** Shows a folder in the local view. */
    public void setLocalDirectory(File directory) {
        // Stored as an absolute path, so the status line shows the full path and later Files made
        // from it resolve the same way.
        localDirectory = directory.getAbsoluteFile();
        if (localView != null) {
            localView.showDirectory(localDirectory);
        }
        if (localStatus != null) {
            localStatus.setText(localDirectory.getPath());
        }
    }

    public File getLocalDirectory() {
        return localDirectory;
    }

    /** The site of the session. */
    public SiteNode getSite() {
        return site;
    }

    public void setSite(SiteNode site) {
        this.site = site;
    }

    @Override
    public void start() {
        new FileRootsProvider(this).updateRoots();
        if (localView != null) {
            localView.showRoots();
        }
        // Relists the local folder, and the remote one only when online, before local mode is made
        // active.
        refresh();
        switchToLocalMode();
    }

    public Hashtable getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(Hashtable files) {
        selectedFiles = files;
    }

    /** Makes the local view the one that the actions work on. */
    public void switchToLocalMode() {
        remoteMode = false;
        showMode();
    }

    /** Makes the remote view the one that the actions work on. */
    public void switchToRemoteMode() {
        remoteMode = true;
        showMode();
    }

    private void showMode() {
        if (localView != null) {
            // Only the active side's table takes input; the other one is disabled.
            FileTablePanel.getTable(localView).setEnabled(!remoteMode);
        }
        if (remoteView != null) {
            FileTablePanel.getTable(remoteView).setEnabled(remoteMode);
        }
    }

    /** Lists the local folder again, and the remote folder when online. */
    public void refresh() {
        if (localDirectory != null) {
            setLocalDirectory(localDirectory);
        }
        if (online) {
            // The listing runs on the task thread, after any jobs already queued.
            startTask(this::listRemote);
        }
    }

    /** Asks whether to end the session, which the dialog's OK does. */
    public void close() {
        show(new DisconnectDialog(this, false, (JFrame) getFrame(), translate("Disconnect")));
    }

    /** Ends the session, and the program's window. */
    public void quit() {
        disconnect();
        if (getContainer() instanceof Window) {
            ((Window) getContainer()).dispose();
        }
    }

    /** Ends the session: the remote list empties and the window goes offline. */
    public void disconnect() {
        // The client is captured now, so the task disconnects the client of this moment even if
        // the client field is replaced before the task runs.
        FileTransfer ended = client;
        startTask(() -> {
            try {
                if (ended != null) {
                    ended.disconnect();
                }
            } catch (FileTransferException e) {
                logError(e.getMessage());
            }
            // Runs whether or not the disconnect threw and even with no client, so the window
            // always ends offline.
            setOnline(false);
        });
    }

    public boolean isOnline() {
        return online;
    }

    public void setLocalLog(LogPanel log) {
        localLog = log;
    }

    public void setRemoteLog(LogPanel log) {
        remoteLog = log;
    }

    public boolean isLogVisible() {
        return logVisible;
    }

    /** Shows or hides the logs. */
    public void toggleOption() {
        logVisible = !logVisible;
        for (LogPanel log : new LogPanel[] {localLog, remoteLog}) {
            // Logs that are null or not yet added to a container are skipped.
            if (log != null && log.getParent() != null) {
                log.setVisible(logVisible);
                // The parent is revalidated so its layout takes back or gives back the log's
                // space.
                log.getParent().revalidate();
            }
        }
    }

    /** One row at a time in the file lists. */
    public void applyExclusive() {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /** Any rows in the file lists. */
    public void applyNonExclusive() {
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    private void setSelectionMode(int mode) {
        if (localView != null) {
            FileTablePanel.getTable(localView).setSelectionMode(mode);
        }
        if (remoteView != null) {
            FileTablePanel.getTable(remoteView).setSelectionMode(mode);
        }
    }

    /** Connects to the host and port of the window's fields, as the start parameters give the rest of the site. */
    public void connect() {
        // The site starts from the start parameters; only the host and port come from the window's
        // fields.
        SiteNode site = new SiteNode(getParameters());
        String host = hostField.getText().trim();
        // A blank host field leaves the server null instead of an empty string.
        site.setServer(host.isEmpty() ? null : host);
        try {
            // A port field that is not a number leaves the port that came from the start
            // parameters.
            site.setPort(Integer.parseInt(portField.getText().trim()));
        } catch (NumberFormatException e) {
            // the port of the start parameters
        }
        // isReady passes getDirectory and getProxy to the client's setUser and setPassword, so
        // null values become empty strings here.
        site.setDirectory(site.getDirectory() == null ? "" : site.getDirectory());
        site.setProxy(site.getProxy() == null ? "" : site.getProxy());
        connect(site);
    }

    /** Starts a session with the site in a thread of its own; online, as the greyed connect button, it does nothing. */
    public void connect(SiteNode site) {
        // A second connect while online returns without touching the current session.
        if (online) {
            return;
        }
        setSite(site);
        // Trust and login state are reset so that a previous connection's certificate answer or
        // login does not carry over.
        handshakeDone = false;
        trustMode = 0;
        loginGiven = false;
        new SessionThread(this).start();
    }

    /** The start parameters of a session's site. */
    public ParameterLoader getParameters() {
        // Without stored parameters, each call builds a new ParameterLoader.
        return parameters == null ? new ParameterLoader(this) : parameters;
    }

    /** Keeps the parameters of the session (their password dropped) for the next one. */
    public void applyParameters(ParameterLoader parameters) {
        this.parameters = parameters;
    }

    /** The session can't start: its site lacks the server, the user or the password. */
    public void abort() {
        logError(translate("The site lacks its server, user or password"));
        setOnline(false);
    }

    /** Makes the session's client for the site; false when there is none. */
    public boolean isReady() {
        try {
            // Any exception while making the client is logged and shown through fail, and false is
            // returned.
            client = TransferFactory.createTransfer(site);
        } catch (Exception e) {
            fail(e);
            return false;
        }
        // The listener is added before connect, so the commands and responses of the login also
        // reach the remote log.
        client.addFileTransferListener(this);
        client.setHost(site.getServer());
        client.setUser(site.getDirectory());
        client.setPassword(site.getProxy());
        client.setPassive(site.isPassive());
        client.setPort(site.getPort());
        client.setTimeout((long) getTimeout());
        // The proxy settings are passed only for sites where isAuthenticated is true.
        if (site.isAuthenticated()) {
            client.setProxy(site.getUsername(), site.getProxyPort());
            client.setProxyLogin(site.getProxyUsername(), site.getPrivateKey());
            client.setProxyType(site.getTransport());
        }
        return true;
    }

    /** The timeout of a connection, in milliseconds: the start parameter "timeout", or 30 seconds. */
    public int getTimeout() {
        // Without the "timeout" parameter this is 30000, which isReady passes to the client as a
        // long.
        return getIntParameter("timeout", 30000);
    }

    /** Asks for the user and the password of the site, and waits for the answer. */
    public void prepareLogin() {
        try {
            // The dialog is built and shown on the event thread while the calling thread waits.
            // This must not be called on the event thread, where invokeAndWait throws an Error
            // that this catch does not take.
            SwingUtilities.invokeAndWait(() -> new LoginDialog(this, (JFrame) getFrame()).setVisible(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The login form was submitted. */
    public void handleSubmit() {
        loginGiven = true;
    }

    /** Logs in with what the login form gave; without an answer the session ends here. */
    public void setLoggingIn(boolean loggingIn) {
        // Both are needed. The user and password are given to the client again, because the login
        // form may have changed the site's values since isReady.
        if (loggingIn && loginGiven) {
            client.setUser(site.getDirectory());
            client.setPassword(site.getProxy());
            openConnection();
        }
    }

    /** Connects the client and logs in; a failure is logged and shown. */
    public void openConnection() {
        log(translate("Connecting to") + " " + site.getServer() + ":" + site.getPort());
        try {
            client.connect();
        } catch (FileTransferException e) {
            fail(e);
        }
    }

    /** Shows the wait cursor while the session starts. */
    public void setBusy(boolean busy) {
        if (getContainer() != null) {
            getContainer().setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        }
    }

    /** The session is connected: the window goes online. */
    public void prepareTransfer() {
        // The window goes online only if the connect actually left the client connected.
        if (client.isConnected()) {
            setOnline(true);
        }
    }

    /** Changes to the site's folder. */
    public void enterDirectory(String path) {
        if (client.isConnected()) {
            try {
                client.changeDir(path);
            } catch (FileTransferException e) {
                fail(e);
            }
        }
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    /** The session has started: the remote folder is listed, or the window is offline again. */
    public void finishSession() {
        // Here listRemote runs on the calling thread, not through startTask.
        if (client.isConnected()) {
            listRemote();
        } else {
            setOnline(false);
        }
        // The wait cursor is cleared on both paths.
        setBusy(false);
    }

    /** Opens a folder of the remote folder ("..": its parent) and lists it. */
    public void openFolder(String name) {
        startTask(() -> {
            try {
                // A folder change and its listing run as one task, so the listing always follows
                // the change.
                client.changeDir(name);
                listRemote();
            } catch (FileTransferException e) {
                fail(e);
            }
        });
    }

    /** The remote folder of the session. */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /** Runs a task on the session in its task thread, after the tasks started before; the task status shows it runs. */
    void startTask(Runnable task) {
        // The flag is set before the task is queued, so the status shows running even while it
        // waits. The finally block clears it when any task ends, including one that throws.
        taskStatus.running = true;
        tasks.execute(() -> {
            try {
                task.run();
            } finally {
                taskStatus.running = false;
            }
        });
    }

    // Lists the remote folder into the remote view.
    private void listRemote() {
        try {
            // The listing is read on this thread; RemoteListing copies it in full before posting
            // it to the event thread.
            Enumeration listing = client.listFiles();
            if (remoteView != null) {
                // The remote folder at this moment decides whether the list gets a parent entry.
                new RemoteListing(remoteView, listing, remoteDirectory).post();
            }
        } catch (FileTransferException e) {
            fail(e);
        }
    }

    // Online: the status, the buttons and the remote list follow.
    private void setOnline(boolean online) {
        this.online = online;
        // The connect button follows offline and the disconnect button follows online.
        enableConnectionControls();
        // Widget changes go to the event thread. Going offline also empties the remote list, with
        // no parent entry.
        SwingUtilities.invokeLater(() -> {
            if (remoteStatus != null) {
                remoteStatus.update();
            }
            if (!online && remoteView != null) {
                remoteView.showFiles(new File[0], false);
            }
        });
    }

    void fail(Exception e) {
        logError(e.getMessage());
        showMessage(translate("Error"), e.getMessage());
    }

    /** Writes a line to the remote log. */
    public void log(String text) {
        if (remoteLog != null) {
            remoteLog.append(text);
        }
    }

    public void logError(String text) {
        log(translate("Error") + ": " + text);
    }

    /** Shows a message in a dialog of its own, without waiting for it; a long one wraps. */
    public void showMessage(String title, String text) {
        SwingUtilities.invokeLater(() -> {
            JTextArea area = new JTextArea(text);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setEditable(false);
            area.setOpaque(false);
            // A width of 480 with an unbounded height makes the text area work out the height the
            // wrapped text needs at that width.
            area.setSize(480, Short.MAX_VALUE);
            JOptionPane.showMessageDialog(getFrame(), area, title, JOptionPane.WARNING_MESSAGE);
        });
    }

    public void showMessage(String text) {
        showMessage("", text);
    }

    // Shows a dialog over the window.
    private void show(JDialog dialog) {
        dialog.setLocationRelativeTo(getFrame());
        dialog.setVisible(true);
    }

    /** A dialog of the program is disposed when it closes. */
    public static void registerDialog(JDialog dialog) {
        // Dialogs registered here are disposed when closed, so each one's resources are released
        // instead of only hidden.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private void log(String key, FileTransferEvent event) {
        log(translate(key) + " " + event.getText());
    }

    public void commandSent(FileTransferCommandEvent event) {
        log(event.getText());
    }

    public void responseReceived(FileTransferResponseEvent event) {
        log(event.getText());
    }

    public void connected(FileTransferConnectedEvent event) {
        log("Connected to", event);
    }

    public void disconnected(FileTransferDisconnectedEvent event) {
        log("Disconnected from", event);
    }

    public void upload(FileTransferUploadEvent event) {
        log("Uploaded", event);
    }

    public void progress(FileTransferProgressEvent event) {
    }

    public void download(FileTransferDownloadEvent event) {
        if (localLog != null) {
            localLog.append(translate("Downloaded") + " " + event.getText());
        }
    }

    public void createDir(FileTransferCreateDirEvent event) {
        log("Made the folder", event);
    }

    public void deleteDir(FileTransferDeleteDirEvent event) {
        log("Removed the folder", event);
    }

    public void deleteFile(FileTransferDeleteFileEvent event) {
        log("Deleted", event);
    }

    public void renameFile(FileTransferRenameFileEvent event) {
        // The log line holds the old name followed by the new path.
        log(translate("Renamed") + " " + event.getText() + " " + event.getNewPath());
    }

    public void changeDir(FileTransferChangeDirEvent event) {
        // Tracks the remote folder from the event's text. RemoteListing and promptReconnect rely
        // on this value.
        remoteDirectory = event.getText();
        log("Folder", event);
    }

    void setMenuBar(MenuBarPanel menuBar) {
        this.menuBar = menuBar;
    }

    /** Uploads the local list's selected files and folders into the remote folder. */
    public void upload() {
        Vector files = new Vector();
        for (Enumeration e = selected(localView); e.hasMoreElements();) {
            // Entries are resolved against the current local folder.
            files.addElement(new File(localDirectory, ((FileEntry) e.nextElement()).getName()));
        }
        // offline() is checked first, so "Not connected" is logged even when nothing is selected.
        // The cast needs this controller to be an ApplicationFrame.
        if (!offline() && !files.isEmpty()) {
            new UploadThread(client, (ApplicationFrame) this, files).start();
        }
    }

    /** Downloads the remote list's selected entries into the local folder. */
    public void download() {
        Vector files = new Vector();
        for (Enumeration e = selected(remoteView); e.hasMoreElements();) {
            FileEntry entry = (FileEntry) e.nextElement();
            // Each remote entry becomes a FileInfo that records whether it is a folder; a missing
            // size becomes 0.
            FileInfo file = new FileInfo(entry.getName(), entry.getType() == FileEntry.KIND_FOLDER, false);
            file.setSize(entry.getSize() == null ? 0 : entry.getSize().longValue());
            files.addElement(file);
        }
        if (!offline() && !files.isEmpty()) {
            new DownloadThread(client, this, files).start();
        }
    }

    // The selected entries of a list, without the parent entry.
    private Enumeration selected(FileTablePanel view) {
        Vector entries = new Vector();
        int[] rows = FileTablePanel.getTable(view).getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // The view row is converted to its model row, so a sorted or filtered table still
            // picks the entry the user sees.
            FileEntry entry = view.model.getEntry(FileTablePanel.getTable(view).convertRowIndexToModel(rows[i]));
            // Entries with a negative rank, which is how the parent entry is marked, are left out.
            if (entry.getRank() >= 0) {
                entries.addElement(entry);
            }
        }
        return entries.elements();
    }

    // The window's controls change on the event thread, after what was asked before.
    private void later(Runnable change) {
        // invokeLater runs changes in the order they were posted, after any events already queued.
        SwingUtilities.invokeLater(change);
    }

    /** The local list takes clicks when on and the local side is the active one. */
    public void setLocalEnabled(boolean on) {
        // remoteMode is read when the posted change runs, not when this is called.
        later(() -> FileTablePanel.getTable(localView).setEnabled(on && !remoteMode));
    }

    /** The remote list takes clicks when on and the remote side is the active one. */
    public void setRemoteEnabled(boolean on) {
        later(() -> FileTablePanel.getTable(remoteView).setEnabled(on && remoteMode));
    }

    public void disableLocalView() {
        setLocalEnabled(false);
    }

    public void restoreLocalView() {
        setLocalEnabled(true);
    }

    public void disableRemoteView() {
        setRemoteEnabled(false);
    }

    public void restoreRemoteView() {
        setRemoteEnabled(true);
    }

    /** The mode buttons, and the connect and disconnect buttons as the session has them. */
    public void setToolbarEnabled(boolean on) {
        later(() -> {
            for (int i = 0; i < buttonGroups.size(); i++) {
                for (Enumeration e = ((ButtonGroup) buttonGroups.elementAt(i)).getElements(); e.hasMoreElements();) {
                    ((javax.swing.AbstractButton) e.nextElement()).setEnabled(on);
                }
            }
        });
        // The connection controls are posted as a separate change after the group change.
        setConnectionControls(on);
    }

    public void disableToolbar() {
        setToolbarEnabled(false);
    }

    public void restoreToolbar() {
        setToolbarEnabled(true);
    }

    /** The connect button works offline, the disconnect button online; off, neither does. */
    private void setConnectionControls(boolean on) {
        later(() -> {
            for (int i = 0; i < handlers.size(); i++) {
                // For example, with on true and online false, the connect button is enabled and
                // the disconnect button disabled; with on false, both are disabled.
                if (handlers.elementAt(i) instanceof CloseAction) {
                    ((CloseAction) handlers.elementAt(i)).setEnabled(on && online);
                } else if (handlers.elementAt(i) instanceof ConnectButton) {
                    ((ConnectButton) handlers.elementAt(i)).setEnabled(on && !online);
                }
            }
        });
    }

    public void disableTransferButtons() {
        setConnectionControls(false);
    }

    public void enableConnectionControls() {
        setConnectionControls(true);
    }

    /** The menu's entries. */
    private void setMenuEnabled(boolean on) {
        later(() -> {
            if (menuBar != null) {
                // A null key changes every menu entry and the log option.
                menuBar.setEnabled(null, on);
            }
        });
    }

    public void disableMenu() {
        setMenuEnabled(false);
    }

    public void restoreMenu() {
        setMenuEnabled(true);
    }

    private void setActionEnabled(String key, boolean on) {
        later(() -> {
            if (menuBar != null) {
                // The key must be one of the bar's untranslated label keys, such as "Refresh".
                menuBar.setEnabled(key, on);
            }
        });
    }

    public void setRefreshEnabled(boolean on) {
        setActionEnabled("Refresh", on);
    }

    public void setTransferEnabled(boolean on) {
        setActionEnabled("Upload", on);
        setActionEnabled("Download", on);
    }

    public void setDeleteEnabled(boolean on) {
        setActionEnabled("Delete", on);
    }

    public void setRenameEnabled(boolean on) {
        setActionEnabled("Rename", on);
    }

    /** Shows a text in the local status line until the local folder is listed again. */
    public void setStatus(String text) {
        later(() -> {
            if (localStatus != null) {
                localStatus.setText(text);
            }
        });
    }

    /** How many connections a transfer uses: the start parameter "threads", or 2. */
    public int getThreadCount() {
        return getIntParameter("threads", 2);
    }

    /** The progress dialog of the transfers, made and shown on first use. */
    public TransferProgressDialog getProgressPanel() {
        if (progress == null) {
            // Returns whatever progress holds once start has run; attachProgress is the setter
            // that fills it.
            new TransferProgressDialog(this, getFrame(), translate("Transfers")).start();
        }
        return progress;
    }

    public void showProgressPanel() {
        getProgressPanel();
    }

    public void attachProgress(TransferProgressDialog dialog) {
        progress = dialog;
    }

    /** Closes the progress dialog. */
    public void resetProgress() {
        if (progress == null) {
            return;
        }
        DialogCloser closer = new DialogCloser((ApplicationFrame) this);
        try {
            // Runs the closer directly on the event thread, because invokeAndWait cannot be called
            // from there.
            if (SwingUtilities.isEventDispatchThread()) {
                closer.run();
            } else {
                SwingUtilities.invokeAndWait(closer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Lists both folders again. */
    public void refreshViews() {
        later(this::refresh);
    }

    /** Whether a message tells that a transfer has ended. */
    public boolean isCompletionMessageEnabled() {
        return isSet("completionMessage");
    }

    public String formatString(String key, String[] arguments) {
        // The translated key is a MessageFormat pattern; for example, a pattern "{0} of {1}" with
        // the arguments "3" and "5" gives "3 of 5".
        return MessageFormat.format(translate(key), (Object[]) arguments);
    }

    /** The window has no way to stop the sequential download (DownloadThread.transferFiles). */
    public boolean isAborted() {
        return false;
    }

    /** The names of the files that uploads take ('|'-separated patterns of '*' and '?'); null is all. */
    public String getUploadFilter() {
        return getParameter("filter");
    }

    /** The same filter serves the files of downloaded folders. */
    public String getFileFilter() {
        return getUploadFilter();
    }

    public boolean isDirectoryUploadEnabled() {
        // Any value other than exactly "false", including no parameter at all, enables folder
        // uploads.
        return !"false".equals(getParameter("directoryUpload"));
    }

    public boolean isCreateDirs() {
        // Like directoryUpload, only an explicit "false" turns this off.
        return !"false".equals(getParameter("createDirs"));
    }

    public boolean isSkipExisting() {
        return isSet("skipExisting");
    }

    public boolean isTraceEnabled() {
        return isSet("trace");
    }

    public boolean isDebugEnabled() {
        return isSet("debug");
    }

    /** The line ending of SFTP text transfers: the start parameter "lineEnding", or none. */
    public String getLineEndingMode() {
        // A missing parameter gives an empty string, never null.
        return getParameter("lineEnding") == null ? "" : getParameter("lineEnding");
    }

    public String getAccountName() {
        return getParameter("account");
    }

    /** The hosts with transfers waiting: the window keeps no such list. */
    public Vector getActiveHosts() {
        return null;
    }

    /** Asks whether to connect again when the listing of a transfer failed offline. */
    public boolean promptReconnect() {
        // Any answer other than Yes, including closing the dialog, returns false without
        // reconnecting.
        if (JOptionPane.showConfirmDialog(getFrame(), translate("Connect again?"), translate("Disconnected"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        try {
            client.connect();
            if (remoteDirectory != null) {
                // After reconnecting, it goes back to the last reported remote folder, if any.
                client.changeDir(remoteDirectory);
            }
            return true;
        } catch (FileTransferException e) {
            fail(e);
            return false;
        }
    }

    /** Asks whether to delete the selected entries of the active list; OK deletes them. */
    public void deleteSelected() {
        show(new DeleteDialog(this, (JFrame) getFrame(), translate("Delete")));
    }

    /** Asks for a new name of the selected entry of the active list. */
    public void renameSelected() {
        show(new InputDialog(this, true, (JFrame) getFrame(), translate("Rename")));
    }

    /** Asks for the name of a new folder in the folder of the active list. */
    public void makeFolder() {
        show(new InputDialog(this, false, (JFrame) getFrame(), translate("New folder")));
    }

    /** Opens a folder of the active side, picked in a tree: of the local roots, or of the remote folder. */
    public void pickFolder() {
        show(new FileBrowserDialog(this, remoteMode, (JFrame) getFrame(), translate("Folders")));
    }

    /** Deletes the selected entries of the active list, folders with all they hold; the dialog's refresh lists them after. */
    public void confirmDialog() {
        // With the remote side active and no session, it logs "Not connected" and deletes nothing.
        if (remoteMode && offline()) {
            return;
        }
        // The selection is taken now, before the task runs, so later clicks in the list do not
        // change what gets deleted.
        Enumeration entries = selected(remoteMode ? (FileTablePanel) remoteView : localView);
        if (remoteMode) {
            startTask(() -> {
                try {
                    while (entries.hasMoreElements()) {
                        FileEntry entry = (FileEntry) entries.nextElement();
                        // Folders go to deleteDir and files to deleteFile. The first failure ends
                        // the loop, and the remaining entries are left undeleted.
                        if (entry.getType() == FileEntry.KIND_FOLDER) {
                            client.deleteDir(entry.getName());
                        } else {
                            client.deleteFile(entry.getName());
                        }
                    }
                } catch (FileTransferException e) {
                    fail(e);
                }
            });
            // Remote deletes return here; everything below handles the local side only.
            return;
        }
        while (entries.hasMoreElements()) {
            File file = new File(localDirectory, ((FileEntry) entries.nextElement()).getName());
            // Each local entry is logged on its own, and each failure also shows a message.
            logLocal(deleteLocal(file), "Deleted", file.getName());
        }
    }

    private static boolean deleteLocal(File file) {
        // A symbolic link is not descended into, so deleting a link to a folder removes only the
        // link. Failures among the children are not reported; only the top entry's result is
        // returned.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteLocal(children[i]);
        }
        return file.delete();
    }

    /** Renames the selected entry of the active list. */
    public void confirmInput(String name) {
        if (remoteMode && offline()) {
            return;
        }
        Enumeration entries = selected(remoteMode ? (FileTablePanel) remoteView : localView);
        // With nothing selected, nothing is renamed.
        if (!entries.hasMoreElements()) {
            return;
        }
        // Only the first selected entry is renamed, even when several are selected.
        String old = ((FileEntry) entries.nextElement()).getName();
        if (remoteMode) {
            startTask(() -> {
                try {
                    client.renameFile(old, name);
                } catch (FileTransferException e) {
                    fail(e);
                }
                // The remote folder is listed again even after a failed rename, so the list shows
                // the server's actual state.
                listRemote();
            });
        } else {
            logLocal(new File(localDirectory, old).renameTo(new File(localDirectory, name)), "Renamed", old + " " + name);
            // Relists the local folder, and the remote one when online.
            refresh();
        }
    }

    /** Makes a folder in the folder of the active list. */
    public void applyInput(String name) {
        if (remoteMode && offline()) {
            return;
        }
        if (remoteMode) {
            startTask(() -> {
                try {
                    client.createDir(name);
                } catch (FileTransferException e) {
                    fail(e);
                }
                listRemote();
            });
        } else {
            // mkdir makes only this one folder under the current local folder; its result decides
            // what is logged.
            logLocal(new File(localDirectory, name).mkdir(), "Made the folder", name);
            refresh();
        }
    }

    // Offline, the remote jobs log that the session is not connected.
    private boolean offline() {
        if (!online) {
            // Every remote job that checks this logs the line itself, so callers do not have to.
            log(translate("Not connected"));
        }
        return !online;
    }

    // A local operation: done, in the local log; else an error, also shown.
    private void logLocal(boolean done, String key, String name) {
        String text = translate(key) + " " + name;
        if (localLog != null) {
            // A failed operation is written to the local log with the error prefix, and is also
            // shown in a dialog below.
            localLog.append(done ? text : translate("Error") + ": " + text);
        }
        if (!done) {
            showMessage(translate("Error"), text);
        }
    }

    /** The roots of the local file system that the window offers. */
    public Enumeration getRootFiles() {
        // The roots are the keys of selectedFiles, in the table's own order.
        return selectedFiles.keys();
    }

    /** The names of the remote list's folders. */
    public Enumeration getNodeNames() {
        Vector names = new Vector();
        // Scans every row of the remote model, not only the selected ones, and keeps the names of
        // folder entries.
        for (int row = 0; row < remoteView.model.getRowCount(); row++) {
            FileEntry entry = remoteView.model.getEntry(row);
            if (entry.getType() == FileEntry.KIND_FOLDER) {
                names.addElement(entry.getName());
            }
        }
        return names.elements();
    }

    /** Shows a picked local folder in the local list. */
    public void selectFile(File file) {
        // Anything that is not a folder is ignored.
        if (file.isDirectory()) {
            setLocalDirectory(file);
        }
    }

    public Color getFieldBackground() {
        return UIManager.getColor("TextField.background");
    }

    public Color getFieldForeground() {
        return UIManager.getColor("TextField.foreground");
    }
}
