/*
 * Runs one command and turns its reply into its non-empty lines, failing on error codes.
 */
package com.elrorio.inet.cookie;

import java.util.Vector;

/**
 * Sends a command on the control connection and gives back the lines of its reply.
 */
public class CommandExecutor {
    private final FtpClient client;

    public CommandExecutor(FtpClient client) {
        this.client = client;
    }

    public Vector execute(String command) throws FtpException {
        // Writes and reads under the client's lock, so a command from another thread cannot take
        // this reply.
        synchronized (client) {
            client.writeCommand(command);
            client.readResponse();
        }
        int code = client.getResponseCode();
        // Codes of 400 and above, and negative ones, throw with the reply text.
        if (code >= 400 || code < 0) {
            throw new FtpException(client.getResponseText());
        }
        Vector lines = new Vector();
        // Example: "211-Features:\r\n MDTM\r\n211 End" gives three lines, and a blank line would
        // be dropped.
        String[] split = client.getResponseText().split("\r?\n");
        for (int i = 0; i < split.length; i++) {
            if (split[i].length() > 0) {
                lines.addElement(split[i]);
            }
        }
        return lines;
    }
}
