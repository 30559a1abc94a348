/*
 * Extends PacketDispatcher with handlers for two more version-3 requests, readlink and symlink;
 * like the base handlers, each returns an SftpPacket as the reply.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * Adds the requests of SFTP version 3.
 */
public interface PacketDispatcher3 extends PacketDispatcher {
    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
