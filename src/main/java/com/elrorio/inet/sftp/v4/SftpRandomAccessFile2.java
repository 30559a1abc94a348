package com.elrorio.inet.sftp.v4;

import com.elrorio.files.Checks;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

public class SftpRandomAccessFile2 extends SftpRandomAccessFile
{

    public SftpRandomAccessFile2(SftpFile file, OpenMode mode, OpenOptions options) throws SftpException
    {
        this(openFile(file, mode, options), (SftpClient) file.getFileSystem());
        this.file = file;
    }

    protected SftpRandomAccessFile2(byte handle[], SftpClient client)
    {
        super(handle, client);
    }

    private static byte[] openFile(SftpFile file, OpenMode mode, OpenOptions options) throws SftpException
    {
        Checks.checkNotNull(file);
        Checks.checkNotNull(mode);
        Checks.checkNotNull(options);
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.setType(FileType.REGULAR);
        return ((SftpClient4) file.getFileSystem()).open(file.getPath(), mode, options, attrs);
    }
}
