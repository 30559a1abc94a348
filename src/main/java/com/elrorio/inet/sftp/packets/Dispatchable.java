/*
 * Double dispatch: a request calls the dispatcher method for its own type and returns that reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that hands itself to the matching method of a dispatcher.
 */
public interface Dispatchable {
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
