/*
 * Opens a remote regular file through a version-4 client and wraps the returned handle in
 * SftpRandomAccessFile. The public constructor first calls the static openFile, which checks its
 * arguments and sends the open with attributes typed REGULAR. It then passes the handle and the
 * file's client to the superclass, and finally records the file, which happens only after the open
 * has succeeded.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.files.Checks;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;

public class SftpRandomAccessFile4 extends SftpRandomAccessFile
{

    public SftpRandomAccessFile4(SftpFile file, OpenMode mode, OpenOptions options) throws SftpException
    {
        // openFile must run inside the this(...) call, because the handle has to exist before the
        // superclass constructor runs.
        this(openFile(file, mode, options), (SftpClient) file.getFileSystem());
        this.file = file;
    }

    protected SftpRandomAccessFile4(byte handle[], SftpClient client)
    {
        super(handle, client);
    }

    private static byte[] openFile(SftpFile file, OpenMode mode, OpenOptions options) throws SftpException
    {
        Checks.checkNotNull(file);
        Checks.checkNotNull(mode);
        Checks.checkNotNull(options);
        SftpFileAttributes4 attrs = new SftpFileAttributes4();
        attrs.setType(FileType.REGULAR);
        // The file system must be an SftpClient4, or this cast throws ClassCastException before
        // any request is sent.
        return ((SftpClient4) file.getFileSystem()).open(file.getPath(), mode, options, attrs);
    }
}
