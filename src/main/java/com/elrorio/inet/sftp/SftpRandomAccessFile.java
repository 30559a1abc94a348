/*
 * A client-side file pointer turns each read or write into positioned requests on one handle, and
 * the pointer advances by what was transferred. seek only moves the pointer without any request,
 * while length asks the server through FSTAT each time. A read returns at most one block per call,
 * so callers loop until -1 to read a whole file.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;

/**
 * An open file on an SFTP server, read and written at a file pointer.
 */
public class SftpRandomAccessFile {
    protected SftpFile file;
    private final byte[] handle;
    private final SftpClient client;
    private long pointer;

    public SftpRandomAccessFile(SftpFile file, OpenMode mode, OpenOptions options) throws SftpException {
        // The path is opened through the client before this object exists, with empty attributes;
        // only this constructor sets file, so the protected one leaves it null.
        this(((SftpClient3) file.getFileSystem()).open(file.getPath(), mode, options, new SftpFileAttributes()),
                file.getFileSystem());
        this.file = file;
    }

    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
        this.handle = handle;
        this.client = client;
    }

    public SftpFile getFile() {
        return file;
    }

    public long getFilePointer() {
        return pointer;
    }

    public void seek(long position) {
        pointer = position;
    }

    public long length() throws SftpException {
        return client.fstat(handle).getSize();
    }

    /** Reads up to length bytes; -1 at the end of the file. */
    public int read(byte[] buffer, int start, int length) throws SftpException {
        // Example: with blockSize 32768, asking for 100000 bytes sends one READ for 32768, and the
        // server may return fewer.
        int n = client.read(handle, pointer, buffer, start,
                Math.min(length, client.getConfiguration().getBlockSize()));
        // On -1 the pointer stays put, so another read at the same position reaches the end again.
        if (n > 0) {
            pointer += n;
        }
        return n;
    }

    public void write(byte[] buffer, int start, int length) throws SftpException {
        int blockSize = client.getConfiguration().getBlockSize();
        // Example: 70000 bytes with blockSize 32768 go as 32768, 32768 and 4464 at pointer,
        // pointer+32768 and pointer+65536; if one request fails, the pointer stays just after the
        // last block written.
        for (int done = 0; done < length; done += blockSize) {
            int n = Math.min(blockSize, length - done);
            client.write(handle, pointer, buffer, start + done, n);
            pointer += n;
        }
    }

    public void close() throws SftpException {
        client.close(handle);
    }
}
