/*
 * Picks one algorithm for each negotiated list from the two KEXINIT messages as soon as it is
 * built. If any list has no match, it throws TransportException and names both lists. Only the
 * first eight lists are negotiated, so the language lists, which may be empty, never cause a
 * failure. getAlgorithm then returns the result by SshMsgKexInit index.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

/**
 * The algorithms that a client and a server agreed on from their KEXINIT messages: for each list,
 * the first of the client's names that the server also names (RFC 4253 section 7.1).
 */
public class AlgorithmSuite {
    private final SshMsgKexInit clientInit;
    private final SshMsgKexInit serverInit;
    private final String[] chosen = new String[8];

    public AlgorithmSuite(SshMsgKexInit clientInit, SshMsgKexInit serverInit) throws TransportException {
        this.clientInit = clientInit;
        this.serverInit = serverInit;
        for (int i = 0; i < chosen.length; i++) {
            chosen[i] = choose(clientInit.getNameList(i), serverInit.getNameList(i));
            if (chosen[i] == null) {
                throw new TransportException("no common algorithm in list " + i + ": client [" + clientInit.getNameList(i)
                        + "], server [" + serverInit.getNameList(i) + "]");
            }
        }
    }

    /**
     * Wrapping the server list in commas means only whole names can match, so "aes128" does not
     * match inside "aes128-ctr". For example, client "aes128-ctr,aes256-ctr" against server
     * "aes256-ctr,3des-cbc" gives aes256-ctr. Empty entries are skipped, so an empty client list
     * yields null.
     */
    private static String choose(String clientNames, String serverNames) {
        String server = "," + serverNames + ",";
        for (String name : clientNames.split(",")) {
            if (name.length() > 0 && server.contains("," + name + ",")) {
                return name;
            }
        }
        return null;
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInit;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInit;
    }

    /** The chosen name of a list, by its index in SshMsgKexInit. */
    public String getAlgorithm(int list) {
        return chosen[list];
    }
}
