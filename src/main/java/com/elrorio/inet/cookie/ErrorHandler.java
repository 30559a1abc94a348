/*
 * ClientSession implements it by closing both sessions passed to handle.
 */
package com.elrorio.inet.cookie;

/**
 * Is told when one side of a server-to-server transfer fails.
 */
public interface ErrorHandler {
    void handle(ClientSession session, ClientSession altSession, String path, Exception e);
}
