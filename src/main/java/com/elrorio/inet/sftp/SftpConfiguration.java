/*
 * Mutable settings read on every use: SftpClient decodes strings with the charset name, and
 * SftpRandomAccessFile splits reads and writes into blocks of blockSize bytes, 32768 by default.
 */
package com.elrorio.inet.sftp;

/**
 * Settings of an SFTP client: the charset of file names and the size of each read and write.
 */
public class SftpConfiguration {
    private String charset = "UTF-8";
    private int blockSize = 32768;

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }
}
