/*
 * Carries one remote listing from the session's task thread to the event thread. The constructor
 * drains the enumeration into a vector at once, so the listing is not read later on a different
 * thread. It also decides whether a parent entry is shown. post queues a ShowListingTask for the
 * event thread, and invoke is the static entry that reaches the private show.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A remote listing on its way to the remote list: read on the session's thread, shown on the
 * event thread.
 */
class RemoteListing {
    private final TransferPanel panel;
    private final Vector entries = new Vector();
    private final boolean parent;

    /** Reads the listing; the parent entry comes first unless the folder is known to be the root. */
    RemoteListing(TransferPanel panel, Enumeration listing, String folder) {
        this.panel = panel;
        while (listing.hasMoreElements()) {
            entries.addElement(listing.nextElement());
        }
        // Only the exact folder "/" drops the parent entry. Any other value, including null when
        // no folder change has been reported yet, keeps it.
        parent = !"/".equals(folder);
    }

    /** Shows the listing on the event thread. */
    void post() {
        SwingUtilities.invokeLater(new ShowListingTask(this));
    }

    private void show() {
        // Every element must be a File; toArray into a File array throws ArrayStoreException for
        // any other kind.
        panel.showFiles((File[]) entries.toArray(new File[entries.size()]), parent);
    }

    static void invoke(RemoteListing target) {
        target.show();
    }
}
