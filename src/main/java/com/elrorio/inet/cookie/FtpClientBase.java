/*
 * Shared base of FTP clients: it keeps the connection and login settings that ClientSession copies
 * in before connecting, a listener list that events go through, and helpers for logging, charsets,
 * resuming uploads and deleting directory trees. Subclasses supply the protocol through the
 * abstract operations. removeDirectoryTree is built only on listDetails, deleteFile and
 * removeDirectory, so it works with any subclass that implements those. The aborted flag is
 * volatile, so a value set by abort on one thread is seen by any thread that reads it.
 */
package com.elrorio.inet.cookie;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The settings, listeners and helpers of an FTP client, and the operations that it offers.
 */
public abstract class FtpClientBase {
    protected String host;
    protected int port;
    protected int timeout;
    /**
     * ClientSession sets it to the same value as timeout.
     */
    protected int readTimeout;
    protected String bindAddress;
    protected int minLocalPort;
    protected int maxLocalPort;
    /**
     * Starts at 1, so there is at least one bind attempt unless a caller lowers it.
     */
    protected int bindAttempts = 1;
    protected int bindDelay;
    /** The session that owns this client: its listing parser, and the source of most events. */
    protected ClientSession client;
    protected String user;
    protected String password;
    protected String account;
    /** The charset of the control connection and of text listings; null for the platform's. */
    protected String encoding;
    protected boolean autoMode;
    /** The name and path of the file being transferred, for progress events. */
    protected String fileName;
    protected String filePath;
    /**
     * ClientSession overwrites it with its own buffer size at connect.
     */
    protected int bufferSize = 8192;
    protected volatile boolean aborted;
    protected boolean logging;
    /**
     * A Vector, so adds and removes from different threads are synchronized; fireEvent works on a
     * copy of it.
     */
    private final Vector listeners = new Vector();

    public void addTransferListener(TransferListener listener) {
        listeners.addElement(listener);
    }

    public void removeTransferListener(TransferListener listener) {
        listeners.removeElement(listener);
    }

    protected void fireEvent(TransferEvent event) {
        // Iterates over a clone, so a listener may add or remove listeners during dispatch without
        // disturbing this loop; a listener added then gets only later events.
        for (Enumeration e = ((Vector) listeners.clone()).elements(); e.hasMoreElements();) {
            // dispatch picks the listener method, so this one loop serves every event type.
            event.dispatch((TransferListener) e.nextElement());
        }
    }

    protected boolean hasProgressListeners() {
        // True with any registered listener at all, not only progress listeners.
        return !listeners.isEmpty();
    }

    protected void log(String message) {
        if (logging) {
            // Goes to standard output, not to a logging framework.
            System.out.println(message);
        }
    }

    /** Stops the transfer that runs. */
    public void abort() {
        // Only sets the flag; nothing here closes a connection or a stream.
        aborted = true;
    }

    protected String getLocalCharset() {
        return Charset.defaultCharset().name();
    }

    protected String getRemoteCharset() {
        // Null when the session was given no encoding.
        return encoding;
    }

    protected String getDataBindAddress() {
        return bindAddress;
    }

    protected InputStreamReader createReader(InputStream in) throws IOException {
        // An unknown charset name makes the InputStreamReader constructor throw
        // UnsupportedEncodingException, which is an IOException.
        return encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
    }

    /** Skips the bytes of a local stream that the server has already. */
    protected void skipToResumePoint(InputStream in, long resumePoint) throws FtpException {
        try {
            // skip may move fewer bytes than asked: with resumePoint 10000 it can return 8192, and
            // the loop then asks again for the remaining 1808.
            while (resumePoint > 0) {
                long skipped = in.skip(resumePoint);
                // A result of zero or less means the stream will not move on, as at its end, so
                // the method throws instead of looping forever.
                if (skipped <= 0) {
                    throw new FtpException("cannot skip to " + resumePoint);
                }
                resumePoint -= skipped;
            }
        } catch (IOException e) {
            // I/O failures while skipping are rethrown as FtpIoException, with the original
            // exception kept as the cause.
            throw new FtpIoException(e.getMessage(), e);
        }
    }

    /** Removes a directory with all that it holds. */
    protected void removeDirectoryTree(String path) throws FtpException {
        // Depth first: every child is removed before the directory itself, since a server refuses
        // to remove a directory that is not empty.
        for (Enumeration e = listDetails(path).elements(); e.hasMoreElements();) {
            FileEntry entry = (FileEntry) e.nextElement();
            String name = entry.getName();
            // Listings may contain the self and parent entries; recursing into them would loop
            // forever or climb out of the tree.
            if (name.equals(".") || name.equals("..")) {
                continue;
            }
            // Example: path "/a" and name "b" give "/a/b", and path "/a/" gives "/a/b" as well,
            // with no doubled slash.
            String child = path.endsWith("/") ? path + name : path + "/" + name;
            if (entry.isDirectory()) {
                removeDirectoryTree(child);
            } else {
                deleteFile(child);
            }
        }
        // false because the loop has already removed the contents.
        removeDirectory(path, false);
    }

    /**
     * The protocol operations that a concrete client supplies; ClientSession calls openConnection,
     * login, disconnect, sendCommand, getCurrentDirectory, changeDirectory, listNames,
     * setTransferType, transferStream, setPassiveEnabled and setPreserveTransfer, and
     * removeDirectoryTree relies on listDetails returning FileEntry elements.
     */
    public abstract void connect() throws FtpException;
    public abstract void openConnection(boolean withLogin) throws FtpException;
    public abstract void login() throws FtpException;
    public abstract void disconnect();
    public abstract boolean isConnected();
    public abstract String sendCommand(String command) throws FtpException;
    public abstract String executeCommand(String command) throws FtpException;
    public abstract boolean supportsFeature(String feature);
    public abstract OutputStream openUploadStream(String path, boolean append, long resumePoint) throws FtpException;
    public abstract String storeFile(InputStream stream, String path) throws FtpException;
    public abstract String transferStream(InputStream stream, String path, boolean append, long resumePoint, long size, boolean doStore) throws FtpException;
    public abstract InputStream openDownloadStream(String path, long resumePoint) throws FtpException;
    public abstract void retrieveFile(OutputStream stream, String path, long resumePoint) throws FtpException;
    public abstract long getFileSize(String path) throws FtpException;
    public abstract Date getModificationTime(String path) throws FtpException;
    public abstract void setModificationTimeLocal(String path, Date timestamp) throws FtpException;
    public abstract void setModificationTime(String path, Date timestamp) throws FtpException;
    public abstract void setModificationTimeUtc(String path, Date timestamp) throws FtpException;
    public abstract void makeDirectory(String path) throws FtpException;
    public abstract void renameFile(String oldName, String newName) throws FtpException;
    public abstract String readTextResponse(String pattern) throws FtpException;
    public abstract Vector listDetails(String pattern) throws FtpException;
    public abstract FileEntry listFileInfo(String path) throws FtpException;
    public abstract Vector listNamesMatching(String path, String filter) throws FtpException;
    public abstract Vector listNames(String path) throws FtpException;
    public abstract Vector getFeatures() throws FtpException;
    public abstract Vector listRaw(String pattern) throws FtpException;
    public abstract String getCurrentDirectory() throws FtpException;
    public abstract void changeDirectory(String path) throws FtpException;
    public abstract void changeToParentDirectory() throws FtpException;
    public abstract void setAutoPassive(boolean enabled);
    public abstract boolean isAutoPassive();
    public abstract void deleteFile(String path) throws FtpException;
    public abstract void removeDirectory(String path, boolean deleteContents) throws FtpException;
    public abstract String getSystemType() throws FtpException;
    public abstract String getLastResponse() throws FtpException;
    public abstract int getTransferType();
    public abstract void setIpv6(boolean enabled);
    public abstract boolean isIpv6();
    public abstract boolean isHostAddressEnabled();
    public abstract void setHostAddressEnabled(boolean enabled);
    public abstract void setTransferType(int mode) throws FtpException;
    public abstract boolean isPassiveEnabled();
    public abstract void setPassiveEnabled(boolean enabled);
    public abstract void setSoTimeout(int soTimeout);
    public abstract void setReceiveBufferSize(int newSize);
    public abstract void setHostPort(String hostPort) throws FtpException;
    public abstract String getHostPort();
    public abstract void setPreserveTransfer(boolean enabled);
    public abstract boolean isPreserveTransfer();
    public abstract int getResponseCode();
    public abstract int getConnectTimeout();
    public abstract void setUseLocalAddress(boolean useLocalAddress);
    public abstract boolean isUseLocalAddress();
    public abstract void setConnectTimeout(int connectTimeout);
    public abstract int getDataPortMin();
    public abstract int getDataPortMax();
    public abstract void setDataPortMin(int dataPortMin);
    public abstract void setDataPortMax(int dataPortMax);
    public abstract void sendSiteCommand(String command, String userInput) throws FtpException;
    public abstract void readResponse() throws FtpException;
}
