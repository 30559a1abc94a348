/*
 * Sends FEAT through a CommandExecutor and returns the trimmed feature lines.
 */
package com.elrorio.inet.cookie;

import java.util.Vector;

/**
 * FEAT (RFC 2389): the features that the server lists between the first and the last line of
 * its reply.
 */
public class FeatureRequest {
    private CommandExecutor executor;

    /**
     * Has to be set before getFeatures, which otherwise throws NullPointerException.
     */
    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public String[] getFeatures() throws FtpException {
        Vector lines = executor.execute("FEAT");
        Vector features = new Vector();
        // Example: the lines "211-Features:", " MDTM" and "211 End" give {"MDTM"}; a reply of two
        // lines or fewer gives an empty array.
        for (int i = 1; i < lines.size() - 1; i++) {
            features.addElement(((String) lines.elementAt(i)).trim());
        }
        String[] result = new String[features.size()];
        features.copyInto(result);
        return result;
    }
}
