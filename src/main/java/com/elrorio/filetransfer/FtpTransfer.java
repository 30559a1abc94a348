/*
 * Plain FTP over the shared FTP base, built with false and no certificate listener; the setters
 * only write the base's fields.
 */
package com.elrorio.filetransfer;

/**
 * The transfers over FTP.
 */
public class FtpTransfer extends AbstractFtpTransfer {
    public FtpTransfer() {
        super(false, null);
    }

    /** Gives the data connections' addresses with the extended commands, when true. */
    public void setExtendedAddresses(boolean extended) {
        extendedAddresses = extended;
    }

    /** Sets the account that the login sends. */
    public void setAccount(String account) {
        this.account = account;
    }
}
