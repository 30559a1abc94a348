/*
 * Runs the protocol-independent part of a file transfer client. Each public operation wraps its
 * steps in run, so every failure reaches callers as FileTransferException, and events go to
 * listeners only after a step succeeds. Subclasses supply the primitives at the end and read the
 * settings fields when opening. Downloads and uploads stream through copy, which one volatile stop
 * flag can interrupt from another thread. Folder transfers walk remote listings or the local tree
 * recursively and reuse the same file steps; listings come back as Entry objects, Files that carry
 * the server's values.
 */
package com.elrorio.filetransfer;

import com.elrorio.files.FileWalker;
import com.elrorio.files.StringUtil;
import com.elrorio.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The transfer client of one server, as the window and its transfer threads use it: the settings,
 * the session (connect and log in, change folder, list, disconnect), the downloads and uploads of
 * files and folders with their events, and the file operations. Each protocol gives the primitives
 * at the end; the transfers are done here. Remote paths are relative to the remote folder, or
 * absolute; their separator is '/'.
 */
public abstract class FileTransfer {
    protected String host;
    protected int port;
    protected String user;
    protected String password;
    /**
     * Passive data connections are the default; setPassive(false) or setPassive(0) turns them off.
     */
    protected boolean passive = true;
    protected long timeout;
    protected String encoding;
    protected String proxyHost;
    protected int proxyPort;
    protected String proxyUser;
    protected String proxyPassword;
    protected String proxyType;
    protected boolean autoMode;
    protected boolean textMode;
    protected boolean logging;
    /**
     * Starts as the absolute working folder of the process; download(name) writes into it.
     */
    private File localDir = new File("").getAbsoluteFile();
    /**
     * Listeners in the order they were added; fire calls them in that order, and none is ever
     * removed.
     */
    private final Vector listeners = new Vector();
    /**
     * Off by default; when on, copy fires one event per buffer it reads.
     */
    private boolean progressEvents;
    /**
     * Volatile so that a stop() from another thread is seen by the copy loop at its next read; it
     * stays set until clearStop.
     */
    private volatile boolean aborted;

    /** Fires progress events while files are transferred, when true. */
    public void setProgressEvents(boolean progressEvents) {
        this.progressEvents = progressEvents;
    }

    /** Adds a listener of this client's events. */
    public void addFileTransferListener(FileTransferListener listener) {
        listeners.addElement(listener);
    }

    /** Sets the host. */
    public void setHost(String host) {
        this.host = host;
    }

    /** Sets the user. */
    public void setUser(String user) {
        this.user = user;
    }

    /** Sets the password. */
    public void setPassword(String password) {
        this.password = password;
    }

    /** Uses passive data connections, when true. */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /** Uses passive data connections when the number is not 0. */
    public void setPassive(int passive) {
        // Any nonzero value, negative ones included, means passive.
        setPassive(passive != 0);
    }

    /** Sets the port. */
    public void setPort(int port) {
        this.port = port;
    }

    /** Sets the timeout of the connection, in milliseconds; 0 waits without end. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /** Sets the proxy's host and port. */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /** Sets the proxy's user and password. */
    public void setProxyLogin(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /** Sets the kind of the proxy. */
    public void setProxyType(String type) {
        proxyType = type;
    }

    /** Sets the encoding of the server's file names. */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Picks the text or binary mode of each file by its type, when true. */
    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /** Transfers the files as text. */
    public void setTextMode() throws FileTransferException {
        textMode = true;
        // The flag is set before mode() reads it, so a failure to apply the mode still leaves
        // textMode changed.
        run(this::mode);
    }

    /** Transfers the files as they are. */
    public void setBinaryMode() throws FileTransferException {
        textMode = false;
        run(this::mode);
    }

    /** Writes the commands to the standard output, where the protocol has commands, when true. */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /** Sets the local folder of the downloads. */
    public void setLocalDir(File dir) {
        localDir = dir;
    }

    /**
     * Connects to the host and logs in; the listeners learn the remote folder that it starts in.
     * When that fails, the connection is closed again.
     */
    public void connect() throws FileTransferException {
        String dir;
        try {
            // pwd runs right after open, so the first change-folder event names the folder the
            // server started the session in.
            open();
            dir = pwd();
        } catch (Exception e) {
            try {
                // Closing is tried so a half-open connection is not left behind; its own failure
                // is discarded so that the caller sees why opening failed.
                run(this::close);
            } catch (FileTransferException ignored) {
                // the failure to open is the one that counts
            }
            throw failure(e);
        }
        // Events fire only after both steps succeed: connected first, then the starting folder.
        fire(new FileTransferConnectedEvent(this, host));
        fire(new FileTransferChangeDirEvent(this, dir));
    }

    /** Disconnects from the host. */
    public void disconnect() throws FileTransferException {
        try {
            run(this::close);
        } finally {
            // The disconnected event fires even when close throws; that failure still propagates
            // after the event.
            fire(new FileTransferDisconnectedEvent(this, host));
        }
    }

    /** Whether the connection to the host is open. */
    public abstract boolean isConnected();

    /** Changes the remote folder. */
    public void changeDir(String dir) throws FileTransferException {
        run(() -> {
            cd(dir);
            // The event carries the folder that pwd() reads back from the server, not the argument
            // as given.
            fire(new FileTransferChangeDirEvent(this, pwd()));
        });
    }

    /** The entries of the remote folder, as files with their kind, size and date. */
    public Enumeration listFiles() throws FileTransferException {
        // A one-element array lets the lambda hand out its result, since lambdas cannot assign
        // captured locals; run throws on failure, so entries[0] has been assigned whenever the
        // next lines run.
        Vector[] entries = new Vector[1];
        // Listing "" means the current remote folder.
        run(() -> entries[0] = list(""));
        return entries[0].elements();
    }

    /** Downloads a file of the remote folder into the local folder. */
    public void download(String name) throws FileTransferException {
        download(name, 0L);
    }

    /** Downloads a file of the remote folder into the local folder from the offset on, after what is there. */
    public void download(String name, long offset) throws FileTransferException {
        // size(name) is queried first. With a size of 1000 and an offset of 400, the progress
        // total is 600, and the local file is opened for appending because the offset is above 0.
        run(() -> get(name, new File(localDir, name), offset, size(name)));
    }

    /** Downloads the folder dir of the remote folder remoteDir into localDir, with all that it holds. */
    public void downloadDir(String dir, File localDir, String remoteDir) throws FileTransferException {
        // join gives remoteDir/dir, or dir alone when remoteDir is null or empty; the null filter
        // downloads every file.
        run(() -> getDir(join(remoteDir, dir), new File(localDir, dir), null));
    }

    /** Downloads a folder as above; of the connections given, this client has one and uses it. */
    public void downloadDir(String dir, File localDir, String remoteDir, int connections) throws FileTransferException {
        downloadDir(dir, localDir, remoteDir);
    }

    /**
     * Downloads the folder dir of the remote folder remoteDir into the local folder: the files whose
     * names match the filter ('|'-separated patterns of '*' and '?'; all when it is empty).
     */
    public void downloadDir(String dir, String filter, String remoteDir) throws FileTransferException {
        // Unlike the version above, the target always lies under this client's localDir.
        run(() -> getDir(join(remoteDir, dir), new File(localDir, dir), filter));
    }

    /** Uploads a file into the remote folder. */
    public void upload(File file) throws FileTransferException {
        upload(file, 0L);
    }

    /** Uploads a file into the remote folder from the offset on, after what is there. */
    public void upload(File file, long offset) throws FileTransferException {
        // The remote name is the local file's name, placed in the current remote folder.
        run(() -> put(file, file.getName(), offset));
    }

    /**
     * Uploads a folder into the remote folder: the files whose names match the filter (all when it
     * is empty), each in a folder of its own as here when createDirs, else all into the remote
     * folder; a file that is there already is skipped when skipExisting.
     */
    public void uploadDir(File dir, boolean createDirs, boolean skipExisting, String filter) throws FileTransferException {
        run(() -> putDir(dir, createDirs, skipExisting, filter));
    }

    /** Uploads a folder as above; of the connections given, this client has one and uses it. */
    public void uploadDir(File dir, boolean createDirs, boolean skipExisting, String filter, int connections)
            throws FileTransferException {
        uploadDir(dir, createDirs, skipExisting, filter);
    }

    /** Uploads a file into the remote folder if its name matches the filter. */
    public void uploadMatching(String filter, File file) throws FileTransferException {
        // With an empty or null filter every name matches, so this always uploads.
        if (matches(filter, file.getName())) {
            upload(file);
        }
    }

    /** Stops the file transfer that runs; what was transferred stays. */
    public void stop() {
        // Only sets the flag. The running copy sees it before its next read, and folder loops stop
        // before their next entry.
        aborted = true;
    }

    /** Clears a stop, before the next file. */
    public void clearStop() {
        // Until this runs, every later copy ends at once and fires no done event.
        aborted = false;
    }

    /** Deletes a remote file. */
    public void deleteFile(String name) throws FileTransferException {
        // The event fires only after delete returns without error.
        run(() -> {
            delete(name);
            fire(new FileTransferDeleteFileEvent(this, name));
        });
    }

    /** Removes a remote folder with all that it holds. */
    public void deleteDir(String name) throws FileTransferException {
        // Folders are emptied depth-first before rmdir, and each removal fires its own event.
        run(() -> removeDir(name));
    }

    /** Renames a remote file or folder. */
    public void renameFile(String from, String to) throws FileTransferException {
        run(() -> {
            rename(from, to);
            fire(new FileTransferRenameFileEvent(this, from, to));
        });
    }

    /** Makes a remote folder. */
    public void createDir(String name) throws FileTransferException {
        run(() -> {
            mkdir(name);
            fire(new FileTransferCreateDirEvent(this, name));
        });
    }

    /** Hands an event to the listeners. */
    protected void fire(FileTransferEvent event) {
        // The size is read again on each pass, so a listener added during dispatch is also called
        // for this event.
        for (int i = 0; i < listeners.size(); i++) {
            event.dispatch((FileTransferListener) listeners.elementAt(i));
        }
    }

    private void get(String path, File target, long offset, long size) throws Exception {
        // Appends to the local file only when the offset is above 0; from 0 the file is truncated
        // and rewritten. Both streams close before the event below, so the file is complete when
        // listeners hear of it.
        try (InputStream in = read(path, offset); OutputStream out = new FileOutputStream(target, offset > 0)) {
            // get passes 1 as the mode of its progress events and put passes 0.
            copy(in, out, target, 1, size - offset);
        }
        // A stopped transfer keeps its partial data but fires no download event.
        if (!aborted) {
            fire(new FileTransferDownloadEvent(this, path));
        }
    }

    private void put(File file, String path, long offset) throws Exception {
        try (InputStream in = new FileInputStream(file); OutputStream out = write(path, offset)) {
            // Skips the local bytes the remote side already has, matching the offset given to
            // write.
            in.skip(offset);
            // The total is what remains to send: a 5000-byte file sent from offset 2000 reports
            // 3000.
            copy(in, out, file, 0, file.length() - offset);
        }
        if (!aborted) {
            fire(new FileTransferUploadEvent(this, path));
        }
    }

    private void copy(InputStream in, OutputStream out, File file, int mode, long total) throws IOException {
        // Reads at most 8192 bytes per pass; each pass is one progress event when those are on.
        byte[] buffer = new byte[8192];
        long done = 0;
        // The stop flag is checked before every read, so a stop takes effect within one buffer;
        // the loop ends when read returns -1 at the end of the stream.
        for (int n; !aborted && (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
            done += n;
            if (progressEvents) {
                // done is cumulative and n is this chunk: a 20000-byte file read in full buffers
                // reports 8192, 16384 and 20000, with chunks of 8192, 8192 and 3616. The folder
                // given is that of the local file.
                fire(new FileTransferProgressEvent(this, file.getName(), file.getAbsoluteFile().getParent(), mode,
                        done, n, total));
            }
        }
    }

    private void getDir(String path, File into, String filter) throws Exception {
        // Local folders are made even when the filter then matches nothing in them.
        into.mkdirs();
        Vector entries = list(path);
        // The stop flag is checked before each entry, and a stopped recursion returns through each
        // level.
        for (int i = 0; i < entries.size() && !aborted; i++) {
            // list returns Entry objects, so the cast to File holds, and isDirectory and length
            // report the server's values.
            File entry = (File) entries.elementAt(i);
            String child = join(path, entry.getName());
            // Subfolders are always descended; the filter only decides which files download, each
            // from offset 0 with its listed size as the total.
            if (entry.isDirectory()) {
                getDir(child, new File(into, entry.getName()), filter);
            } else if (matches(filter, entry.getName())) {
                get(child, new File(into, entry.getName()), 0L, entry.length());
            }
        }
    }

    private void putDir(File dir, boolean createDirs, boolean skipExisting, String filter) throws Exception {
        // The walk and every relative path start from the canonical form of the folder.
        File base = dir.getCanonicalFile();
        // Maps a remote folder path to the names listed in it, so each folder is listed at most
        // once per call.
        Hashtable listed = new Hashtable();
        if (createDirs) {
            // The top folder is made in the remote current folder (parent "") under the local
            // folder's name, unless the listing shows it already exists.
            makeDir("", dir.getName(), listed);
        }
        // An empty or null filter becomes "*", so every file is walked.
        String pattern = StringUtil.isNotEmpty(filter) ? filter : "*";
        for (Enumeration e = new FileWalker(base.getPath(), pattern, true, true, false); e.hasMoreElements() && !aborted;) {
            File file = (File) e.nextElement();
            // Without createDirs the folder is "", so every file goes to the remote current folder
            // under its bare name.
            String folder = createDirs ? join(dir.getName(), PathUtil.relativePath(base, file)) : "";
            // Folders only matter with createDirs; without it they are passed over, while their
            // files still upload.
            if (file.isDirectory()) {
                if (createDirs) {
                    makeDir(folder, file.getName(), listed);
                }
            } else if (!skipExisting || !names(folder, listed).contains(file.getName())) {
                // skipExisting compares against the listing taken the first time the folder was
                // checked; files uploaded during this run are never added to it.
                put(file, join(folder, file.getName()), 0L);
            }
        }
    }

    // Makes the folder unless the listing of its parent holds it.
    private void makeDir(String parent, String name, Hashtable listed) throws Exception {
        // Uses the cached parent listing, so a folder is made only if it was absent when its
        // parent was first listed.
        if (!names(parent, listed).contains(name)) {
            mkdir(join(parent, name));
            fire(new FileTransferCreateDirEvent(this, join(parent, name)));
            // A folder just made is recorded as empty, so later checks inside it need no listing
            // request.
            listed.put(join(parent, name), new Vector());
        }
    }

    // The names in a remote folder, listed once.
    private Vector names(String folder, Hashtable listed) throws Exception {
        // The first call for a folder lists it on the server and keeps the names; later calls
        // reuse them without asking again.
        Vector names = (Vector) listed.get(folder);
        if (names == null) {
            names = new Vector();
            for (Enumeration e = list(folder).elements(); e.hasMoreElements();) {
                names.addElement(((File) e.nextElement()).getName());
            }
            listed.put(folder, names);
        }
        return names;
    }

    private void removeDir(String path) throws Exception {
        // Depth-first: each subfolder is emptied and removed before the loop moves on, and rmdir
        // on path runs only once all its entries are gone.
        for (Enumeration e = list(path).elements(); e.hasMoreElements();) {
            File entry = (File) e.nextElement();
            String child = join(path, entry.getName());
            if (entry.isDirectory()) {
                removeDir(child);
            } else {
                delete(child);
                fire(new FileTransferDeleteFileEvent(this, child));
            }
        }
        rmdir(path);
        fire(new FileTransferDeleteDirEvent(this, path));
    }

    private static boolean matches(String filter, String name) {
        // A null or empty filter matches every name; otherwise FileWalker.matchPattern decides.
        return !StringUtil.isNotEmpty(filter) || FileWalker.matchPattern(filter, name);
    }

    /** The path of name in the folder; name alone when the folder is empty. */
    protected static String join(String folder, String name) {
        // join(null, "a") and join("", "a") give "a", join("x", "") gives "x", and join("x", "a")
        // gives "x/a".
        return folder == null || folder.length() == 0 ? name : name.length() == 0 ? folder : folder + "/" + name;
    }

    private void run(Step step) throws FileTransferException {
        try {
            step.run();
        } catch (Exception e) {
            // Any Exception, checked or unchecked, is converted; a FileTransferException passes
            // through unchanged, so it is never wrapped twice.
            throw failure(e);
        }
    }

    private static FileTransferException failure(Exception e) {
        // A new wrapper keeps the original exception as its cause and reuses that exception's
        // message, which may be null.
        return e instanceof FileTransferException ? (FileTransferException) e : new FileTransferException(e.getMessage(), e);
    }

    /** A step of an operation, whose failure the operation reports as a FileTransferException. */
    private interface Step {
        /**
         * Declares throws Exception so lambdas can call the primitives without catching.
         */
        void run() throws Exception;
    }

    /** An entry of a remote listing: a file with the kind, size and date that the server gave. */
    protected static class Entry extends File {
        /**
         * Extends File so listings and local files share one type; these fields hold what the
         * server reported.
         */
        private final boolean directory;
        private final long size;
        private final long modified;

        public Entry(String folder, String name, boolean directory, long size, long modified) {
            // The path is folder/name via join, or name alone for the current folder.
            super(join(folder, name));
            this.directory = directory;
            this.size = size;
            this.modified = modified;
        }

        /**
         * These overrides report the server's kind, size and date instead of consulting the local
         * disk, where no such file need exist.
         */
        @Override
        public boolean isDirectory() {
            return directory;
        }

        @Override
        public boolean isFile() {
            return !directory;
        }

        @Override
        public long length() {
            return size;
        }

        @Override
        public long lastModified() {
            return modified;
        }
    }

    /** Opens the connection and logs in. */
    protected abstract void open() throws Exception;

    /** Closes the connection, if it is open. */
    protected abstract void close() throws Exception;

    /** Applies the text or binary mode to the connection, where the protocol has one. */
    protected void mode() throws Exception {
    }

    /** Changes the remote folder. */
    protected abstract void cd(String dir) throws Exception;

    /** The path of the remote folder. */
    protected abstract String pwd() throws Exception;

    /** The entries of a remote folder ("" is the remote folder itself), as Entry files. */
    protected abstract Vector list(String dir) throws Exception;

    /** The size of a remote file. */
    protected abstract long size(String path) throws Exception;

    /** Reads a remote file from the offset on. */
    protected abstract InputStream read(String path, long offset) throws Exception;

    /** Writes a remote file from the offset on; from 0 it is made anew. */
    protected abstract OutputStream write(String path, long offset) throws Exception;

    /**
     * Makes one remote folder; createDir and folder uploads call it.
     */
    protected abstract void mkdir(String path) throws Exception;

    /**
     * Removes one remote folder; removeDir calls it only after deleting the folder's contents.
     */
    protected abstract void rmdir(String path) throws Exception;

    /**
     * Deletes one remote file; deleteFile and removeDir call it.
     */
    protected abstract void delete(String path) throws Exception;

    /**
     * Renames a remote file or folder from one path to another.
     */
    protected abstract void rename(String from, String to) throws Exception;
}
