/*
 * Version-4 file object that only narrows the SftpFile constructors to SftpFile4 parents,
 * SftpFileAttributes4 attributes and an SftpClient4; all behaviour comes from SftpFile.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;

/**
 * A file on an SFTP server of protocol version 4.
 */
public class SftpFile4 extends SftpFile {
    public SftpFile4(String path, SftpClient4 fileSystem) {
        super(path, fileSystem);
    }

    public SftpFile4(SftpFile4 dir, String name, SftpClient4 fileSystem) {
        super(dir, name, fileSystem);
    }

    public SftpFile4(SftpFile4 dir, String name, SftpFileAttributes4 attributes, SftpClient4 fileSystem) {
        super(dir, name, attributes, fileSystem);
    }
}
