package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransfer;

public class UploadThread extends Thread {
    private ApplicationFrame window;
    private FileTransfer client;
    private Vector files;
    private String remoteDirectory;
    private boolean cancelled;
    private long startOffset;
    private boolean moveFiles;
    private boolean running;
    private int pendingCount;
    private boolean paused;
    Object lock;

    private static final String[] TEXT = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public UploadThread(FileTransfer client, ApplicationFrame window, Vector files) {
        this.cancelled = false;
        this.startOffset = 0L;
        this.remoteDirectory = "";
        this.running = false;
        this.moveFiles = false;
        this.lock = new Object();
        this.pendingCount = 0;
        this.paused = false;
        this.client = client;
        this.window = window;
        this.files = files;
    }

    @Override
    public void run() {
        this.transfer();
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void addPending(int count) {
        synchronized(this.lock) {
            this.pendingCount += count;
        }
    }

    public void removePending(int count) {
        synchronized(this.lock) {
            this.pendingCount -= count;
        }
    }

    public int getPendingCount() {
        synchronized(this.lock) {
            return this.pendingCount;
        }
    }

    protected void transfer() {
        boolean flag = ApplicationFrame.alternateFlow;
        running = true;
        cancelled = false;

        try {
            window.disableLocalView();
            window.disableRemoteView();
            window.disableMenu();
            window.disableToolbar();
            window.disableTransferButtons();
            window.setStatus(window.getResourceString(TEXT[4]));
            Enumeration filesList = null;
            boolean switchDir = true;
            boolean listed;
            try {
                filesList = client.listFiles();
                listed = switchDir;
            } catch (Exception exception) {
                listed = client.isConnected();
                if (!flag) {
                    if (listed) {
                        throw exception;
                    } else {
                        listed = window.promptReconnect();
                        if (!flag) {
                            if (!listed) {
                                cancelled = true;
                                return;
                            }

                            filesList = client.listFiles();
                        }
                    }
                }
            }

            if (!listed) {
                return;
            }

            Vector remoteFileList = new Vector();

            int fileCount;
            while(true) {
                if (filesList.hasMoreElements()) {
                    fileCount = remoteFileList.add(filesList.nextElement()) ? 1 : 0;
                    if (flag) {
                        break;
                    }

                    if (!flag) {
                        continue;
                    }
                }

                fileCount = files.size();
                break;
            }

            int numWorkers = window.getThreadCount();
            Vector groups = new Vector();
            int current = 0;

            while(true) {
                if (current < numWorkers) {
                    groups.add(new Vector());
                    ++current;
                    if (flag) {
                        break;
                    }

                    if (!flag) {
                        continue;
                    }
                }

                current = 0;
                break;
            }

            int fileIndex = 0;

            // Deal the files round-robin over the groups
            while(true) {
                if (fileIndex < fileCount) {
                    int slot = current;
                    if (!flag) {
                        if (slot >= groups.size()) {
                            slot = 0;
                            current = slot;
                        }
                    } else {
                        current = slot;
                    }

                    Vector group = (Vector)groups.get(current);
                    group.add(files.get(fileIndex));
                    groups.setElementAt(group, current++);
                    ++fileIndex;
                    if (flag) {
                        break;
                    }

                    if (!flag) {
                        continue;
                    }
                }

                break;
            }

            window.resetProgress();
            window.getProgressPanel().setGroups(groups);
            Vector transferThreads = new Vector();
            int groupIndex = 0;

            while(true) {
                if (groupIndex < groups.size()) {
                    Vector fileGroup = (Vector)groups.get(groupIndex);
                    boolean emptyGroup = false;
                    if (!flag) {
                        emptyGroup = fileGroup.size() == 0;
                        if (emptyGroup) {
                            addPending(1);
                        }
                    }

                    if (!emptyGroup) {
                        UploadWorker threadWorker = new UploadWorker(this, this, fileGroup, remoteFileList);
                        transferThreads.add(threadWorker);
                        window.getProgressPanel().attachTransferListener(threadWorker, fileGroup);
                    }

                    ++groupIndex;
                    if (!flag) {
                        continue;
                    }
                }

                break;
            }

            int threadIndex = 0;

            while(true) {
                if (threadIndex < transferThreads.size()) {
                    ((UploadWorker)transferThreads.get(threadIndex)).start();
                    ++threadIndex;
                    if (flag) {
                        break;
                    }

                    if (!flag) {
                        continue;
                    }
                }

                threadIndex = 0;
                break;
            }

            // Wait for the worker threads, then return to the saved remote directory
            while(true) {
                boolean waiting;
                check: {
                    if (threadIndex < transferThreads.size()) {
                        UploadWorker threadWorker = (UploadWorker)transferThreads.get(threadIndex);
                        waiting = threadWorker.isEnabled();
                        if (flag) {
                            break check;
                        }

                        if (waiting) {
                            try {
                                Thread.sleep(100L);
                                --threadIndex;
                            } catch (Exception exception) {
                            }
                        }

                        ++threadIndex;
                        if (!flag) {
                            continue;
                        }
                    }

                    if (flag) {
                        break;
                    }

                    waiting = remoteDirectory.equals("");
                }

                if (!waiting) {
                    client.changeDir(remoteDirectory);
                }

                break;
            }

            ApplicationFrame frame = this.window;
            if (!flag) {
                if (frame.getActiveHosts() != null) {
                    window.getActiveHosts().remove(this.window.getHostField().getText().trim());
                }

                frame = this.window;
            }

            frame.refreshViews();
        } catch (Exception exception) {
            exception.printStackTrace();
            window.fail(exception);
            cancelled = true;
        } finally {
            window.resetProgress();
            window.restoreLocalView();
            window.restoreRemoteView();
            window.restoreMenu();
            window.restoreToolbar();
            window.enableConnectionControls();
            window.setTransferEnabled(true);
            window.setDeleteEnabled(true);
            window.setRefreshEnabled(true);
            int count = files.size();
            if (!flag) {
                if (count == 1) {
                    window.setRenameEnabled(true);
                }

                count = cancelled ? 1 : 0;
            }

            if (count == 0) {
                showCompletion();
            }

            running = false;
        }

    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setTarget(String directory, String returnDirectory) throws FileTransferException {
        this.client.changeDir(directory);
        this.remoteDirectory = returnDirectory;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setMoveFiles(boolean moveFiles) {
        this.moveFiles = moveFiles;
    }

    private boolean containsName(File file, Vector entries) {
        String name = file.getName();

        for(int index = 0; index < entries.size(); ++index) {
            File entry = (File)entries.get(index);
            if (!ApplicationFrame.alternateFlow) {
                if (entry.getName().equals(name)) {
                    return true;
                }

                if (!ApplicationFrame.alternateFlow) {
                    continue;
                }
            }

            return false;
        }

        return false;
    }

    private void showFileError(File file) {
        String msg1 = this.window.getResourceString(TEXT[6]);
        String msg2 = this.window.getResourceString(TEXT[5]);
        String msg = msg1 + " " + file.getName() + " " + msg2;
        String msg3 = this.window.getResourceString(TEXT[7]);
        JOptionPane.showMessageDialog(this.window.getFrame(), msg, msg3, 2);
    }

    private void showCompletion() {
        if (ApplicationFrame.alternateFlow || this.window.isCompletionMessageEnabled()) {
            String msg = TEXT[9];
            String msg3 = TEXT[8];
            JOptionPane.showMessageDialog(this.window.getFrame(), msg, msg3, 1);
        }

    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized boolean isPaused() {
        return this.paused;
    }

    private int askOverwrite(File file) {
        Object previous = UIManager.get(TEXT[1]);
        UIManager.put(TEXT[1], TEXT[3]);
        String message = this.window.formatString(TEXT[2], new String[]{file.getName()});
        String title = this.window.getResourceString(TEXT[0]);
        int answer = JOptionPane.showConfirmDialog(this.window.getFrame(), message, title, 1);
        UIManager.put(TEXT[1], previous);
        return answer;
    }

    static ApplicationFrame getWindow(UploadThread worker) {
        return worker.window;
    }

    static boolean hasListedName(UploadThread worker, File file, Vector entries) {
        return worker.containsName(file, entries);
    }

    static int confirmOverwriteOf(UploadThread worker, File file) {
        return worker.askOverwrite(file);
    }

    static long getStartOffset(UploadThread worker) {
        return worker.startOffset;
    }

    static void showFileErrorOf(UploadThread worker, File file) {
        worker.showFileError(file);
    }

    static boolean isMoveFiles(UploadThread worker) {
        return worker.moveFiles;
    }

    // XOR-unmasks a stored string with a five-character key
    private static String decode(String text) {
        char[] chars = text.toCharArray();

        for(int index = 0; index < chars.length; ++index) {
            chars[index] = (char)(chars[index] ^ "\u0014\u0007\u0040\u0011\u0070".charAt(index % 5));
        }

        return new String(chars).intern();
    }
}
