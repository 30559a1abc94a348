/*
 * Downloads selected remote entries into the local directory while the session's views, toolbar,
 * menu and transfer buttons are disabled. run() lists the local directory and splits the files
 * round-robin into one group per configured thread. It then starts a DownloadWorker for each
 * non-empty group and polls until all stop. transferFiles() fetches the same files one by one over
 * the single ftpClient connection. Workers reach this object through the static accessors and
 * share activeCount under lock and the paused flag; the finally blocks restore the UI and put
 * targetFile back as the local directory.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class DownloadThread extends Thread {
   private com.elrorio.filetransfer.FileTransfer ftpClient;
   private SessionController session;
   private Vector files;
   /**
    * Byte offset at which file downloads resume; only a positive value resumes, while zero or a
    * negative value fetches the whole file.
    */
   private long resumeOffset = 0L;
   /**
    * Local directory handed back to the client in the finally blocks of run and transferFiles when
    * setFiles stored one.
    */
   private File targetFile = null;
   private boolean running = false;
   /**
    * Set by cancel(), by workers on failure and by run's own catch; a false value at the end of
    * run lets the completion message appear.
    */
   private boolean cancelled = false;
   /**
    * Guards activeCount only; paused uses this object's monitor instead.
    */
   Object lock = new Object();
   /**
    * Number of idle transfer slots: each empty group and each finished worker adds one, and a
    * worker starting a directory download borrows them all when more than one is free.
    */
   private int activeCount = 0;
   private boolean paused = false;
   private static final String[] decryptedStrings;

   public DownloadThread(com.elrorio.filetransfer.FileTransfer ftpClient, SessionController session, Vector files) {
      this.ftpClient = ftpClient;
      this.session = session;
      this.files = files;
   }

   /**
    * All three counter operations hold lock, so concurrent adds, borrows and returns from several
    * workers are not lost.
    */
   public void addActiveCount(int count) {
      synchronized (this.lock) {
         this.activeCount += count;
      }
   }

   public void removeActiveCount(int count) {
      synchronized (this.lock) {
         this.activeCount -= count;
      }
   }

   public int getActiveCount() {
      synchronized (this.lock) {
         return this.activeCount;
      }
   }

   public void cancel() {
      this.cancelled = true;
   }

   public void run() {
      boolean flag = SessionController.flowFlag;
      // Cleared at the start so a cancel from an earlier run cannot suppress this run's completion
      // message.
      this.cancelled = false;

      try {
         try {
            this.session.disableLocalView();
            this.session.disableRemoteView();
            this.session.disableToolbar();
            this.session.disableMenu();
            this.session.disableTransferButtons();
            this.session.setStatus(this.session.getString(decryptedStrings[0]));
            // Listing of the local directory; every worker gets it as its pending list and checks
            // it by name to decide whether to ask before overwriting.
            Enumeration listing = java.util.Collections.enumeration(java.util.Arrays.asList(this.session.getLocalDirectory().listFiles()));
            Vector remoteFiles = new Vector();

            while (true) {
               int count;
               if (listing.hasMoreElements()) {
                  // With flowFlag false the continue keeps copying until the listing is exhausted;
                  // only then does count take files.size().
                  count = remoteFiles.add(listing.nextElement()) ? 1 : 0;
                  if (!flag) {
                     continue;
                  }
               } else {
                  count = this.files.size();
               }

               int fileCount = count;
               // One group per thread; for example, threadCount 3 yields three empty Vectors
               // before any file is assigned.
               int threadCount = this.session.getThreadCount();
               Vector groups = new Vector();
               int groupIndex = 0;

               while (true) {
                  if (groupIndex < threadCount) {
                     groups.add(new Vector());
                     ++groupIndex;
                     if (!flag) {
                        continue;
                     }
                  } else {
                     groupIndex = 0;
                  }

                  // Spread the files round-robin over one group per transfer thread.
                  int fileIndex = 0;
                  // Example: five files and two groups put indices 0, 2, 4 in group 0 and 1, 3 in
                  // group 1, because groupIndex wraps to 0 once it reaches groups.size().
                  while (true) {
                     if (fileIndex < fileCount) {
                        if (!flag && groupIndex >= groups.size()) {
                           groupIndex = 0;
                        }

                        Vector group = (Vector) groups.get(groupIndex);
                        group.add(this.files.get(fileIndex));
                        // Stores the same Vector back and post-increments groupIndex so the next
                        // file goes to the next group.
                        groups.setElementAt(group, groupIndex++);
                        ++fileIndex;
                        if (!flag) {
                           continue;
                        }
                     }

                     this.session.showProgressPanel();
                     // The panel receives the full group list, empty groups included, before any
                     // worker is attached to it.
                     this.session.getProgressPanel().setGroups(groups);
                     Vector workers = new Vector();
                     int groupNumber = 0;

                     while (true) {
                        if (groupNumber < groups.size()) {
                           Vector group = (Vector) groups.get(groupNumber);
                           skipped: {
                              create: {
                                 // With flowFlag false, a non-empty group gets a worker, while an
                                 // empty one gets no worker and adds one idle slot; for example, 2
                                 // files over 3 threads start with activeCount 1.
                                 if (!flag) {
                                    if (group.size() != 0) {
                                       break create;
                                    }

                                    this.addActiveCount(1);
                                 }

                                 if (!flag) {
                                    break skipped;
                                 }
                              }

                              // This thread is passed as both arguments, so the worker's owner and
                              // session are the same object; the constructor already connects, and
                              // an exception from it lands in the catch below.
                              DownloadWorker worker = new DownloadWorker(this, this, group, remoteFiles);
                              workers.add(worker);
                              this.session.getProgressPanel().attachDirectoryListener(worker, group);
                           }

                           ++groupNumber;
                           if (!flag) {
                              continue;
                           }
                        }

                        int workerIndex = 0;
                        while (true) {
                           if (workerIndex < workers.size()) {
                              ((DownloadWorker) workers.get(workerIndex)).start();
                              ++workerIndex;
                              if (!flag) {
                                 continue;
                              }
                           } else {
                              workerIndex = 0;
                           }

                           // Wait until every worker has finished.
                           while (true) {
                              if (workerIndex < workers.size()) {
                                 // While a worker still runs, sleep 100 ms and decrement the index
                                 // so the same worker is checked again; the loop advances only
                                 // once it reports stopped.
                                 if (((DownloadWorker) workers.get(workerIndex)).getRunning()) {
                                    try {
                                       Thread.sleep(100L);
                                       --workerIndex;
                                    } catch (Exception ignored) {
                                    }
                                 }

                                 ++workerIndex;
                                 if (!flag) {
                                    continue;
                                 }
                              }

                              this.session.refreshViews();
                              // Returning here still runs the finally block, which restores the UI
                              // and decides on the completion message.
                              return;
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Any exception, including a worker constructor's IllegalStateException, goes to
            // session.fail and marks the run cancelled, which suppresses the completion message.
            this.session.fail(e);
            this.cancelled = true;
         }
      } finally {
         this.session.resetProgress();
         if (!flag) {
            if (this.targetFile != null) {
               this.ftpClient.setLocalDir(this.targetFile);
            }

            this.session.restoreLocalView();
            this.session.restoreRemoteView();
            this.session.restoreToolbar();
            this.session.restoreMenu();
            this.session.setLocalEnabled(true);
            this.session.setRemoteEnabled(true);
            this.session.setToolbarEnabled(true);
         }

         // With flowFlag false, state first holds the file count (exactly one file re-enables
         // refresh), then becomes 1 if cancelled and 0 otherwise, so only an uncancelled run shows
         // the message.
         int state = this.files.size();
         if (!flag) {
            if (state == 1) {
               this.session.setRefreshEnabled(true);
            }

            this.session.refreshViews();
            state = this.cancelled ? 1 : 0;
         }

         if (state == 0) {
            this.showErrorDialog();
         }
      }
   }

   /**
    * Linear scan comparing names only: a remote "a.txt" matches any local File whose getName() is
    * "a.txt"; an empty list gives false.
    */
   private boolean containsFile(FileInfo file, Vector list) {
      boolean flag = SessionController.flowFlag;
      String name = file.getName();
      int index = 0;

      while (index < list.size()) {
         File entry = (File) list.get(index);
         if (!flag) {
            if (entry.getName().equals(name)) {
               return true;
            }

            ++index;
         }

         if (flag) {
            break;
         }
      }

      return false;
   }

   /**
    * With flowFlag false, nothing is shown unless isCompletionMessageEnabled(); the message type 1
    * is an information message, and entries 5 and 4 are used directly without getString.
    */
   private void showErrorDialog() {
      DownloadThread thread = this;
      if (!SessionController.flowFlag) {
         if (!thread.session.isCompletionMessageEnabled()) {
            return;
         }

         thread = this;
      }

      JOptionPane.showMessageDialog(thread.session.getFrame(), decryptedStrings[5], decryptedStrings[4], 1);
   }

   /**
    * Synchronized because worker threads set it after an overwrite prompt and read it before each
    * later file.
    */
   public synchronized void setPaused(boolean paused) {
      this.paused = paused;
   }

   public synchronized boolean isPaused() {
      return this.paused;
   }

   /**
    * One UIManager entry is swapped only for the prompt and then restored, so other dialogs keep
    * the previous value. Option type 1 is YES_NO_CANCEL_OPTION, so the answer is 0, 1, 2, or -1
    * when closed.
    */
   private int confirmOverwrite(FileInfo file) {
      Object previous = UIManager.get(decryptedStrings[7]);
      UIManager.put(decryptedStrings[7], decryptedStrings[9]);
      int answer = JOptionPane.showConfirmDialog(this.session.getFrame(), this.session.formatString(decryptedStrings[6], new String[]{file.getName()}), this.session.getString(decryptedStrings[8]), 1);
      UIManager.put(decryptedStrings[7], previous);
      return answer;
   }

   /**
    * Sequential alternative to run(): running stays true throughout, and the loop ends when every
    * file is handled or the session reports aborted.
    */
   protected void transferFiles() {
      boolean flag = SessionController.flowFlag;
      this.running = true;

      try {
         this.session.disableLocalView();
         this.session.disableRemoteView();
         this.session.disableToolbar();
         this.session.disableMenu();
         this.session.disableTransferButtons();
         int index = 0;

         do {
            if (index >= this.files.size()) {
               return;
            }

            FileInfo file = null;
            handled: {
               try {
                  Object item = this.session;
                  if (!flag) {
                     // Abort is checked before each file and returns straight into the finally
                     // block.
                     if (((SessionController) item).isAborted() && !flag) {
                        return;
                     }

                     item = this.files.elementAt(index);
                  }

                  file = (FileInfo) item;
                  int state = file.isDirectory() ? 1 : 0;
                  if (!flag) {
                     if (state != 0) {
                        // Directories are fetched whole with the session's filter and remote
                        // directory; the break then skips the plain download.
                        this.ftpClient.downloadDir(file.getName(), this.session.getFileFilter(), this.session.getRemoteDirectory());
                        if (!flag) {
                           break handled;
                        }
                     }

                     // Hidden entries are only logged and skipped.
                     state = file.isHidden() ? 1 : 0;
                  }

                  if (!flag) {
                     if (state != 0) {
                        this.session.log(decryptedStrings[3] + file.getName());
                        if (!flag) {
                           break handled;
                        }
                     }

                     long offset = this.resumeOffset;
                     // state takes the sign of resumeOffset: 2048 gives 1 and resumes at byte
                     // 2048, while 0 or a negative value gives 0 or -1 and fetches the whole file.
                     state = offset < 0L ? -1 : (offset == 0L ? 0 : 1);
                  }

                  if (state > 0) {
                     System.out.println(this.ftpClient.getClass().toString());
                     this.ftpClient.download(file.getName(), this.resumeOffset);
                     if (flag) {
                        this.ftpClient.download(file.getName());
                     }
                  } else {
                     this.ftpClient.download(file.getName());
                  }
               } catch (com.elrorio.filetransfer.FileTransferException e) {
                  // When one file fails, it is logged and the client reconnects and returns to the
                  // remote directory so the next file starts on a fresh connection; a failure
                  // during this recovery is ignored.
                  try {
                     String name = "";
                     if (!flag) {
                        if (file != null) {
                           name = file.getName();
                        }

                        this.session.log(decryptedStrings[2] + name + decryptedStrings[1]);
                        this.ftpClient.disconnect();
                        this.ftpClient.connect();
                        this.ftpClient.changeDir(this.session.getRemoteDirectory());
                     }
                  } catch (com.elrorio.filetransfer.FileTransferException ignored) {
                  }
               }
            }

            ++index;
         } while (!flag);
      } catch (Exception e) {
         // Any other exception ends the loop; the stack trace is printed and the finally block
         // still restores the UI.
         e.printStackTrace();
      } finally {
         if (!flag) {
            if (this.targetFile != null) {
               this.ftpClient.setLocalDir(this.targetFile);
            }

            this.session.resetProgress();
            this.session.restoreLocalView();
            this.session.restoreRemoteView();
            this.session.restoreToolbar();
            this.session.restoreMenu();
            this.session.setLocalEnabled(true);
            this.session.setRemoteEnabled(true);
            this.session.setToolbarEnabled(true);
            this.session.refreshViews();
         }

         // Cleared last, after restoration, so isRunning() stays true until the UI is back.
         this.running = false;
      }
   }

   public void setResumeOffset(long resumeOffset) {
      this.resumeOffset = resumeOffset;
   }

   /**
    * The client's local directory changes immediately; targetFile is only kept so the finally
    * blocks can restore it.
    */
   public void setFiles(File file, File targetFile) {
      this.ftpClient.setLocalDir(file);
      this.targetFile = targetFile;
   }

   public boolean isRunning() {
      return this.running;
   }

   /**
    * Package-level bridges that let DownloadWorker reach this thread's private session, name
    * check, overwrite prompt and offset.
    */
   static SessionController getController(DownloadThread thread) {
      return thread.session;
   }

   static boolean containsFileOf(DownloadThread thread, FileInfo file, Vector list) {
      return thread.containsFile(file, list);
   }

   static int askOverwrite(DownloadThread thread, FileInfo file) {
      return thread.confirmOverwrite(file);
   }

   static long resumeOffsetOf(DownloadThread thread) {
      return thread.resumeOffset;
   }

   // Decodes the string table with a five-value XOR key.
   static {
      // Positions are fixed by their uses: 0 is the status key, 1 to 3 are log fragments, 4 and 5
      // the completion dialog, and 6 to 9 the overwrite prompt.
      String[] strings = new String[10];
      char[] chars;
      int length;
      int index;
      int key;

      chars = "".toCharArray();
      length = chars.length;
      // Each entry uses the same five keys, chosen by character position mod 5.
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[0] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[1] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[2] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[3] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[4] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[5] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[6] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[7] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[8] = (new String(chars)).intern();
      chars = "".toCharArray();
      length = chars.length;
      for (index = 0; length > index; ++index) {
         switch (index % 5) {
         case 0:
            key = 93;
            break;
         case 1:
            key = 28;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 56;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      strings[9] = (new String(chars)).intern();
      // The shared array is published only after all ten entries are filled.
      decryptedStrings = strings;
   }
}
