/*
 * Describes one kind of key store as plain values for KeyStoreLoader, which reads the type, the
 * optional provider and the optional password on each try.
 */
package com.elrorio.util.ssl.store.spec;

/**
 * A kind of key store: its type, the provider that reads it (null: any), and its password (null:
 * the loader's).
 */
public class StoreSpec {
    private final String type;
    private final String provider;
    private final String password;

    public StoreSpec(String type, String provider, String password) {
        this.type = type;
        this.provider = provider;
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public String getProvider() {
        return provider;
    }

    public String getPassword() {
        return password;
    }
}
