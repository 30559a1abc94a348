package com.elrorio.filetransfer;

import com.elrorio.inet.ssl.CertificateListener;

/**
 * The transfers over FTPS: TLS on the control connection and the protected data connections; the
 * certificate listener decides whether the server's certificate is trusted.
 */
public class FtpsTransfer extends AbstractFtpTransfer {
    private String alias;
    private boolean clientKey;

    public FtpsTransfer(CertificateListener certificateListener) {
        super(true, certificateListener);
    }

    /** Gives the data connections' addresses with the extended commands, when true. */
    public void d(boolean extended) {
        extendedAddresses = extended;
    }

    /** Sets the account that the login sends. */
    public void B(String account) {
        this.account = account;
    }

    /** Names the key of the key store that identifies this client, once F() is called. */
    public void j(String alias) {
        this.alias = alias;
    }

    /** Identifies this client to the server with the key that j() names. */
    public void F() {
        clientKey = true;
    }
}
