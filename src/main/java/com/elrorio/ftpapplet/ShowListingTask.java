/*
 * Defers a call to RemoteListing.invoke for its listing by wrapping it as a Runnable.
 */
package com.elrorio.ftpapplet;

class ShowListingTask implements Runnable {
    final RemoteListing owner;

    ShowListingTask(RemoteListing owner) {
        this.owner = owner;
    }

    public void run() {
        RemoteListing.invoke(owner);
    }
}
