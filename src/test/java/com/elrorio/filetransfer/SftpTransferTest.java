/*
 * Each test starts an SFTP server over pipes whose working folder is the remote temp folder, then
 * connects a SftpTransfer with progress events on and a recorder listener, and sets the local
 * folder and the remote folder in that order. The events list collects "Kind text" strings, so a
 * test can compare the whole run with one assertEquals. After each test, stop closes the pipes,
 * which resets the static streams factory and kills the server processes. The listener helper
 * builds a listener from one lambda through a dynamic proxy, and FtpTransferTest reuses the
 * recorder.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs SftpTransfer through FileTransfer, as the transfer threads call it, against Debian's SFTP servers over pipes. */
class SftpTransferTest {
    @TempDir
    Path remote;
    @TempDir
    Path local;
    SftpPipes pipes;
    /**
     * A synchronized list, so events added from a transfer thread and reads from the test thread
     * do not race.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @AfterEach
    void stop() {
        pipes.close();
    }

    /** A listener that hands every event to one method. */
    static FileTransferListener listener(Consumer<FileTransferEvent> each) {
        // The proxy handles every listener method the same way: it takes the first argument as the
        // event and returns null.
        return (FileTransferListener) Proxy.newProxyInstance(FileTransferListener.class.getClassLoader(),
                new Class[] {FileTransferListener.class}, (proxy, method, args) -> {
                    each.accept((FileTransferEvent) args[0]);
                    return null;
                });
    }

    /** Records each event as its class's short name and its text. */
    static FileTransferListener recorder(List<String> events) {
        // The class name loses "FileTransfer" and "Event", so a FileTransferProgressEvent with
        // text a.txt is recorded as "Progress a.txt".
        return listener(e -> events.add(e.getClass().getSimpleName().replace("FileTransfer", "").replace("Event", "")
                + " " + e.getText()));
    }

    private FileTransfer connect(String server) throws Exception {
        pipes = new SftpPipes(server, remote.toFile());
        FileTransfer transfer = new SftpTransfer();
        // Progress events must be on for the "Progress" entries the tests expect before each
        // completed transfer.
        transfer.setProgressEvents(true);
        transfer.addFileTransferListener(recorder(events));
        // The host name only appears in the event text; the streams come from the pipe factory and
        // not from a network connection.
        transfer.setHost("localhost");
        transfer.connect();
        transfer.setLocalDir(local.toFile());
        transfer.changeDir(remote.toString());
        return transfer;
    }

    private static TreeSet<String> names(Enumeration listing) {
        TreeSet<String> names = new TreeSet<>();
        while (listing.hasMoreElements()) {
            File f = (File) listing.nextElement();
            // Folders get a trailing "/" and files ":" plus their length, for example "a.txt:11"
            // for "hello world".
            names.add(f.getName() + (f.isDirectory() ? "/" : ":" + f.length()));
        }
        return names;
    }

    @Test
    void listsDownloadsUploadsAndResumes() throws Exception {
        Files.createDirectory(remote.resolve("sub"));
        Files.writeString(remote.resolve("a.txt"), "hello world");
        FileTransfer transfer = connect(SftpPipes.OPENSSH);
        assertEquals(new TreeSet<>(List.of("a.txt:11", "sub/")), names(transfer.listFiles()));

        transfer.download("a.txt");
        assertEquals("hello world", Files.readString(local.resolve("a.txt")));
        Files.writeString(local.resolve("b.txt"), "upload");
        transfer.upload(local.resolve("b.txt").toFile());
        assertEquals("upload", Files.readString(remote.resolve("b.txt")));

        Files.writeString(local.resolve("a.txt"), "hello");
        // A resume from offset 5: the local file already holds "hello", so only " world" is
        // fetched and appended.
        transfer.download("a.txt", 5L);
        assertEquals("hello world", Files.readString(local.resolve("a.txt")));
        Files.writeString(remote.resolve("b.txt"), "up");
        // The remote file holds the first 2 bytes, "up", so the upload from offset 2 sends "load"
        // and the result is "upload".
        transfer.upload(local.resolve("b.txt").toFile(), 2L);
        assertEquals("upload", Files.readString(remote.resolve("b.txt")));
        transfer.disconnect();
        assertFalse(transfer.isConnected());

        // The event text carries the server's resolved path, which can differ from the temp path
        // where links are involved, hence toRealPath. It is expected twice before the first
        // transfer.
        String start = "ChangeDir " + remote.toRealPath();
        // Each transfer gives one Progress event and then its completion event; a disconnect ends
        // the list.
        assertEquals(List.of("Connected localhost", start, start, "Progress a.txt",
                "Download a.txt", "Progress b.txt", "Upload b.txt", "Progress a.txt", "Download a.txt",
                "Progress b.txt", "Upload b.txt", "Disconnected localhost"), events);
    }

    @Test
    void progressCountsTheBytesOfTheRunAndAStopKeepsWhatCame() throws Exception {
        // The download resumes at 10000 of 40000 bytes, so the run has 30000 bytes to fetch, and
        // that is the total the progress event must report.
        Files.write(remote.resolve("big.bin"), new byte[40000]);
        Files.write(local.resolve("big.bin"), new byte[10000]);
        FileTransfer transfer = connect(SftpPipes.OPENSSH);
        List<Long> done = new ArrayList<>();
        transfer.addFileTransferListener(listener(event -> {
            // Only the first progress event is handled, because done is no longer empty after it,
            // so stop is called once.
            if (event instanceof FileTransferProgressEvent && done.isEmpty()) {
                FileTransferProgressEvent e = (FileTransferProgressEvent) event;
                done.add(e.getBytes());
                assertEquals(30000, e.getTotalBytes());
                assertEquals(local.toString(), e.getAbsolutePath());
                assertEquals(1, e.getMode());
                // Stopping inside the listener ends the download early: no "Download big.bin"
                // event arrives, and the local file keeps what was written.
                transfer.stop();
            }
        }));
        transfer.download("big.bin", 10000L);
        assertEquals(1, done.size());
        // If the first report counted N bytes, the local file holds 10000 + N.
        assertEquals(10000 + done.get(0), Files.size(local.resolve("big.bin")));
        assertFalse(events.contains("Download big.bin"));

        // The stop request is cleared before the next transfer. The resume then starts at the
        // current local size and fetches the rest up to 40000.
        transfer.clearStop();
        transfer.download("big.bin", Files.size(local.resolve("big.bin")));
        assertEquals(40000, Files.size(local.resolve("big.bin")));
    }

    @Test
    void makesRenamesAndDeletes() throws Exception {
        Files.createDirectories(remote.resolve("old/inner"));
        Files.writeString(remote.resolve("old/inner/f"), "x");
        Files.writeString(remote.resolve("gone.txt"), "x");
        FileTransfer transfer = connect(SftpPipes.OPENSSH);
        // Drops the connect events so that only the operations below are compared.
        events.clear();
        transfer.createDir("made");
        transfer.renameFile("made", "renamed");
        transfer.deleteFile("gone.txt");
        // Deleting a non-empty folder goes depth first: the file, then old/inner, then old itself,
        // each with its own event.
        transfer.deleteDir("old");
        assertEquals(new TreeSet<>(List.of("renamed/")), names(transfer.listFiles()));
        assertEquals(List.of("CreateDir made", "RenameFile made", "DeleteFile gone.txt", "DeleteFile old/inner/f",
                "DeleteDir old/inner", "DeleteDir old"), events);
        // A second delete of the same file fails, and the FileTransferException carries the
        // server-side SftpException as its cause.
        FileTransferException e = assertThrows(FileTransferException.class, () -> transfer.deleteFile("gone.txt"));
        assertTrue(e.getCause() instanceof com.elrorio.inet.sftp.SftpException);
        assertThrows(FileTransferException.class, () -> transfer.changeDir("renamed/nothing"));
    }

    @Test
    void foldersGoUpWithTheirTreeOrFlatAndComeBackDown() throws Exception {
        Files.createDirectories(local.resolve("tree/sub"));
        Files.writeString(local.resolve("tree/one.txt"), "1");
        Files.writeString(local.resolve("tree/skip.bin"), "x");
        Files.writeString(local.resolve("tree/sub/two.txt"), "22");
        FileTransfer transfer = connect(SftpPipes.OPENSSH);
        // The tree is uploaded with its subfolder kept, and the "*.txt" pattern leaves skip.bin
        // behind.
        transfer.uploadDir(local.resolve("tree").toFile(), true, false, "*.txt");
        assertEquals("22", Files.readString(remote.resolve("tree/sub/two.txt")));
        assertFalse(Files.exists(remote.resolve("tree/skip.bin")));

        Files.writeString(remote.resolve("two.txt"), "old");
        // This second upload puts the files straight into the remote folder. The empty pattern
        // brings skip.bin too, while two.txt still has the 3 bytes of "old".
        transfer.uploadDir(local.resolve("tree").toFile(), false, true, "");
        assertEquals(new TreeSet<>(List.of("one.txt:1", "skip.bin:1", "tree/", "two.txt:3")), names(transfer.listFiles()));

        Path back = Files.createDirectory(local.resolve("back"));
        // Brings the remote tree folder with its subfolder into back/tree.
        transfer.downloadDir("tree", back.toFile(), remote.toString());
        assertEquals("1", Files.readString(back.resolve("tree/one.txt")));
        assertEquals("22", Files.readString(back.resolve("tree/sub/two.txt")));
        transfer.setLocalDir(local.toFile());
        // With the local folder reset, the pattern "two*" still brings sub/two.txt into the local
        // tree.
        transfer.downloadDir("tree", "two*", remote.toString());
        assertEquals("22", Files.readString(local.resolve("tree/sub/two.txt")));
    }

    /** gesftpserver speaks version 4, where the files open and the folders are made with attributes of their own. */
    @Test
    void version4ServerTakesUploadsAndFolders() throws Exception {
        FileTransfer transfer = connect(SftpPipes.GESFTPSERVER);
        Files.writeString(local.resolve("v4.txt"), "four");
        // changeDir here is relative to the current remote folder, so the upload lands in
        // remote/d4.
        transfer.createDir("d4");
        transfer.changeDir("d4");
        transfer.upload(local.resolve("v4.txt").toFile());
        assertEquals("four", Files.readString(remote.resolve("d4/v4.txt")));
        assertEquals(new TreeSet<>(List.of("v4.txt:4")), names(transfer.listFiles()));
    }
}
