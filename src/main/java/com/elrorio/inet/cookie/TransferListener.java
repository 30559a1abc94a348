package com.elrorio.inet.cookie;

/**
 * Receives the events that an FTP client fires.
 */
public interface TransferListener {
}
