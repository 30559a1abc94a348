/*
 * Loads a key store by trying two StoreSpec kinds in order and returns the first store that loads.
 */
package com.elrorio.util.ssl.store;

import com.elrorio.util.io.FileResource;
import com.elrorio.util.ssl.store.spec.StoreSpec;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

/**
 * Reads a key store file as the first of its kinds that takes it.
 */
public class KeyStoreLoader {
    private final FileResource resource;
    private final String password;
    private final StoreSpec[] specs;

    public KeyStoreLoader(FileResource resource, String password, StoreSpec first, StoreSpec second) {
        this.resource = resource;
        this.password = password;
        this.specs = new StoreSpec[] {first, second};
    }

    /** The store; when no kind takes the file, the failure of the last, a wrong password as such. */
    public KeyStore load() throws Exception {
        Exception failure = null;
        for (int i = 0; i < specs.length; i++) {
            // A spec's own password wins over the loader's.
            String secret = specs[i].getPassword() == null ? password : specs[i].getPassword();
            // The file is reopened for each kind because a failed load may have consumed the
            // stream. try-with-resources closes it either way.
            try (InputStream in = resource.open()) {
                // A null provider lets KeyStore pick any installed provider of that type.
                KeyStore store = specs[i].getProvider() == null ? KeyStore.getInstance(specs[i].getType())
                        : KeyStore.getInstance(specs[i].getType(), specs[i].getProvider());
                store.load(in, secret.toCharArray());
                return store;
            } catch (Exception e) {
                // A wrong password often surfaces as an IOException whose cause is
                // UnrecoverableKeyException. That cause is kept instead, so callers can tell it
                // apart.
                failure = e.getCause() instanceof UnrecoverableKeyException ? (Exception) e.getCause() : e;
            }
        }
        // failure is never null here, because specs always holds two entries and each pass either
        // returns or sets failure.
        throw failure;
    }
}
