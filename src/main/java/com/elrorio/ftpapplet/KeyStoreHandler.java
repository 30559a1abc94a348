/*
 * Handles a key store prompt. It checks the password, loads the chosen file as a key store, proves
 * every private key opens with that password, then stores it through TransferFactory. Errors are
 * reported on the prompt, which closes only after a successful load or a cancel.
 */
package com.elrorio.ftpapplet;

import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;

import com.elrorio.util.io.FileResource;
import com.elrorio.util.ssl.store.KeyStoreLoader;
import com.elrorio.util.ssl.store.spec.StoreSpec;

public class KeyStoreHandler implements KeyStoreActions {

    private final KeyStorePrompt handler;
    private static final String[] strings;

    static {

        String[] encoded = {
            "", ""
        };
        String[] stringsTemp = new String[encoded.length];
        for(int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for(int j = 0, length = chars.length; j < length; j++) {
                chars[j] = (char)(chars[j] ^ (j%5 == 0
                                              ? 0x33
                                              : j%5 == 1
                                              ? 0x45
                                              : j%5 == 2
                                              ? 0x31
                                              : j%5 == 3
                                              ? 0x56
                                              : 0x1F));
            }//for
            stringsTemp[i] = new String(chars).intern();
        }//for
        strings = stringsTemp;

    }//static

    public KeyStoreHandler(KeyStorePrompt handler1) {

        handler = handler1;

    }//constructor


    public void reset() {

        // Clears both fields and registers this handler as the prompt's listener.
        handler.setPassword("");
        handler.setConfirm("");
        handler.setListener(this);

    }//reset


    /**
     * The prompt passed in shadows the field, so this works on whichever prompt is given.
     */
    public void loadKeyStore(KeyStorePrompt handler) {

        if (!validatePassword(handler)) {
            return;
        }//if
        char[] password = handler.getPasswordChars();
        try {
            String strPassword = new String(password);
            // The loader gets the file and password plus two store specs, typed by strings[1] and
            // strings[0], each using the same password.
            KeyStoreLoader loader
                    = new KeyStoreLoader(
                            new FileResource(handler.getFileName()),
                            strPassword,
                            new StoreSpec(strings[1], null, strPassword),
                            new StoreSpec(strings[0], null, strPassword));
            KeyStore keyStore = loader.load();
            // Keys are checked before saving, so a key that rejects the password stops the save
            // and leads to a bad-password message.
            checkKeys(keyStore, password);
            TransferFactory.saveKeyStore(keyStore, password);
            handler.close();
        }//try
        catch (UnrecoverableKeyException roe) {
            handler.showBadPassword();
        }//catch
        catch (Exception e) {
            handler.showError(e);
        }//catch

    }//loadKeyStore


    public void cancel(KeyStorePrompt handler) {

        handler.close();

    }//cancel


    private boolean validatePassword(KeyStorePrompt handler) {

        // An empty password is refused before any file access.
        int i = handler.getPasswordString().length();
        if (i == 0) {
            handler.showEmptyPassword();
            return false;
        }//if
        return true;

    }//validatePassword


    private void checkKeys(KeyStore store, char[] password)
            throws Exception {

        // getKey's result is discarded; the call matters only for the exception it throws on a
        // wrong password. Certificate-only entries are skipped.
        Enumeration aliases = store.aliases();
        while(aliases.hasMoreElements()) {
            String entry = (String)aliases.nextElement();
            if (store.isKeyEntry(entry)) {
                store.getKey(entry, password);
            }//if
        }//while

    }//checkKeys

}//KeyStoreHandler
