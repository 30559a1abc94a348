package com.elrorio.ftpapplet;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ListSelectionModel;

/**
 * The controller's session role: the texts and colours of the window, the local and remote views,
 * and the state that the actions change.
 */
public class SessionController extends AppletController {
    public static boolean disabled;
    public static boolean bypass;
    public static boolean enabled;
    public static boolean controlFlag;
    public static boolean flowFlag;

    private Properties resources = new Properties();
    private Color backgroundColor;
    private Color foregroundColor;
    private final Vector handlers = new Vector();
    private final Vector buttonGroups = new Vector();
    private Hashtable selectedFiles = new Hashtable();
    private File localDirectory;
    private LocalTreePanel localView;
    private TransferPanel remoteView;
    private StatusLabelPanel localStatus;
    private LogPanel localLog;
    private LogPanel remoteLog;
    private boolean logVisible = true;
    private boolean remoteMode;
    private boolean online;
    private SiteNode site;

    public void setResources(Properties resources) {
        this.resources = resources;
    }

    /** The text of a key in the language file; the key itself when the file has none. */
    public String getResourceString(String key) {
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

    /** Shows a folder in the local view. */
    public void setLocalDirectory(File directory) {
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
            FileTablePanel.getTable(localView).setEnabled(!remoteMode);
        }
        if (remoteView != null) {
            FileTablePanel.getTable(remoteView).setEnabled(remoteMode);
        }
    }

    /** Lists the local folder again. */
    public void refresh() {
        if (localDirectory != null) {
            setLocalDirectory(localDirectory);
        }
    }

    /** Ends the remote session. */
    public void close() {
        online = false;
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
            if (log != null && log.getParent() != null) {
                log.setVisible(logVisible);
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
}
