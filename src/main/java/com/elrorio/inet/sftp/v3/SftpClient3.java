/*
 * Builds a version-3 client on top of SftpClient. It chooses which reply types the reader can
 * decode and creates the request packet for each file operation. The public constructor sets up
 * the superclass with VERSION, then registers the reply types in setupReader, and only then calls
 * initProtocol. Requests that expect only a status go through sendStatusRequest, and attribute
 * queries go through getStat. open goes through the superclass open that takes a packet and
 * returns the handle bytes.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.session.base.ChannelStreams;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;

import java.io.IOException;

/**
 * The SFTP client of protocol version 3.
 */
public class SftpClient3 extends SftpClient {
    public static final int VERSION = 3;

    /**
     * Does only the superclass setup, without registering packets or calling initProtocol, so a
     * subclass can pass its own version and run its own setup in its own order.
     */
    protected SftpClient3(int version, ChannelStreams channel, SftpConfiguration configuration) throws IOException {
        super(version, channel, configuration);
    }

    public SftpClient3(ChannelStreams channel, SftpConfiguration configuration) throws IOException {
        this(VERSION, channel, configuration);
        // Registration comes before initProtocol, so the version, status and other reply types are
        // known to the reader by the time the protocol is started.
        setupReader();
        initProtocol();
    }

    /**
     * Maps each reply type code to its class; only these six reply types are registered here.
     * Status replies decode as SshFxpStatus3, which carries a message and a language tag.
     */
    protected void setupReader() {
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
        registerPacket(SshFxpStatus3.TYPE, SshFxpStatus3.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
        registerPacket(SshFxpName.TYPE, SshFxpName.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    public RemoteFile getFile(String abspath) {
        return new SftpFile(abspath, this);
    }

    public RemoteFile getFile(RemoteFile dir, String fileName) {
        // The cast requires dir to be an SftpFile; any other RemoteFile throws ClassCastException.
        return new SftpFile((SftpFile) dir, fileName, this);
    }

    public RemoteFile getFile(RemoteFile dir, String fileName, SftpFileAttributes attributes) {
        return new SftpFile((SftpFile) dir, fileName, attributes, this);
    }

    /**
     * mkdir, setStat and setFstat expect only a status reply and leave its handling to
     * sendStatusRequest.
     */
    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attributes));
    }

    /**
     * stat, lstat and fstat differ only in the request packet; getStat sends it and returns the
     * attributes from the reply.
     */
    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attributes));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attributes));
    }

    public byte[] open(String path, OpenMode mode, OpenOptions options, SftpFileAttributes attributes)
            throws SftpException {
        // The SshFxpOpen constructor masks the merged mode and option flags to the version-3 bits
        // before this request is sent.
        return open(new SshFxpOpen(path, mode, options, attributes));
    }
}
