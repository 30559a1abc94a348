/*
 * Sets up FTPS transfers: the base gets the secure flag true and the certificate listener, and
 * configure gives the session key managers built from the key store, only after useClientKey and
 * with a non-null store.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.cookie.ClientSession;
import com.elrorio.inet.ssl.CertificateListener;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;

/**
 * The transfers over FTPS: TLS on the control connection and the protected data connections; the
 * certificate listener decides whether the server's certificate is trusted. A key of the key store
 * identifies this client to the server when useClientKey() asks for it.
 */
public class FtpsTransfer extends AbstractFtpTransfer {
    private final KeyStore keyStore;
    private final char[] keyPassword;
    private String alias;
    private boolean clientKey;

    /** With no key store (null), this client shows no key. */
    public FtpsTransfer(CertificateListener certificateListener, KeyStore keyStore, char[] keyPassword) {
        super(true, certificateListener);
        this.keyStore = keyStore;
        this.keyPassword = keyPassword;
    }

    /** Gives the data connections' addresses with the extended commands, when true. */
    public void setExtendedAddresses(boolean extended) {
        extendedAddresses = extended;
    }

    /** Sets the account that the login sends. */
    public void setAccount(String account) {
        this.account = account;
    }

    /** Names the key of the key store that identifies this client, once useClientKey() is called; null: any. */
    public void setKeyAlias(String alias) {
        this.alias = alias;
    }

    /** Identifies this client to the server with the key that setKeyAlias() names. */
    public void useClientKey() {
        clientKey = true;
    }

    @Override
    protected void configure(ClientSession session) throws Exception {
        // Returning here leaves the session's key managers untouched.
        if (!clientKey || keyStore == null) {
            return;
        }
        KeyStore keys = keyStore;
        if (alias != null) {
            // A fresh in-memory store of the default type, holding just the chosen entry, limits
            // the key manager to that one key; load(null, null) must come first, as a KeyStore
            // refuses entries before it is loaded.
            keys = KeyStore.getInstance(KeyStore.getDefaultType());
            keys.load(null, null);
            // The same keyPassword unlocks the entry in the source store and protects its copy, so
            // the factory below can recover it with that password.
            keys.setKeyEntry(alias, keyStore.getKey(alias, keyPassword), keyPassword, keyStore.getCertificateChain(alias));
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, keyPassword);
        session.setKeyManagers(factory.getKeyManagers());
    }
}
