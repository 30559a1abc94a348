/*
 * Callbacks that the key-store prompt's buttons call, each passing the prompt itself.
 */
package com.elrorio.ftpapplet;

/**
 * What the key-store prompt asks of its handler.
 */
public interface KeyStoreActions {
    /** Empties the prompt and listens to it. */
    void reset();

    /** Loads the key store that the prompt names. */
    void loadKeyStore(KeyStorePrompt prompt);

    void cancel(KeyStorePrompt prompt);
}
