/*
 * Wraps the start parameter table and answers typed questions about it, registering itself with
 * the owner so the owner's getParameter and getIntParameter read this table. Text getters fall
 * back to an empty string, and the port getters parse through the owner. Switches are on unless
 * the value is exactly "false", except keepPassword, which is off unless "true".
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.util.Hashtable;

/**
 * The start parameters of the program, which it registers with the controller: the values that a
 * new site starts with in the site editor, by the names of the getters, and the look of the site
 * manager.
 */
public class AppSettings {
    private final ApplicationFrame owner;
    private final Hashtable parameters;

    public AppSettings(ApplicationFrame owner, Hashtable parameters) {
        this.owner = owner;
        this.parameters = parameters;
        // Registration must happen here: getPort and getRemotePort read through
        // owner.getIntParameter, which gives only the default until settings are set.
        owner.setSettings(this);
    }

    public String get(String name) {
        Object value = parameters.get(name);
        // Any value type is turned into text with toString; a missing name gives null.
        return value == null ? null : value.toString();
    }

    private String get(String name, String value) {
        return get(name) == null ? value : get(name);
    }

    public String getHost() {
        return get("host", "");
    }

    public int getPort() {
        // A port such as "2121" gives 2121; a missing or non-numeric value gives 21.
        return owner.getIntParameter("port", 21);
    }

    public String getUser() {
        return get("user", "");
    }

    public String getUserSuffix() {
        return get("userSuffix", "");
    }

    public String getPassword() {
        return get("password", "");
    }

    public String getProxy() {
        return get("proxy", "");
    }

    public String getSecondary() {
        return get("secondary", "");
    }

    public String getRemoteUser() {
        return get("remoteUser", "");
    }

    public int getRemotePort() {
        return owner.getIntParameter("remotePort", 1080);
    }

    public boolean isRemoteEnabled() {
        // Only the exact text "false" turns it off; "FALSE" or a missing value leaves it on.
        return !"false".equals(get("remoteEnabled"));
    }

    public String getPath() {
        return get("path", "");
    }

    public String getPassphrase() {
        return get("passphrase", "");
    }

    public String getTransport() {
        return get("transport", "");
    }

    public String getMode() {
        return get("mode", "");
    }

    public boolean isKeepPassword() {
        // Boolean.valueOf is true only for "true" in any case, so a missing value means off.
        return Boolean.valueOf(get("keepPassword")).booleanValue();
    }

    public String getKeyFile() {
        return get("keyFile", "");
    }

    public String getKeyPassphrase() {
        return get("keyPassphrase", "");
    }

    /** The timeout of a transfer's connection, in milliseconds. */
    public long getTransferSetting() {
        // Not read from the table: the owner's timeout is returned.
        return owner.getTimeout();
    }

    /** The protocol of the FTP options below. */
    public String getProtocolName() {
        return get("protocol", "");
    }

    /** Whether FTPS transfers identify themselves with a key of the key store. */
    public boolean isCertificateEnabled() {
        // True whenever the certificate parameter is present, whatever its text.
        return getCertificate() != null;
    }

    /** The alias of that key. */
    public String getCertificate() {
        return get("certificate");
    }

    public Color getPanelBackground() {
        return owner.getPanelColor();
    }

    public Color getButtonBackground() {
        return owner.getBackgroundColor();
    }

    public String localize(String key) {
        return owner.translate(key);
    }

    /** Whether the site manager shows the buttons that add, rename, remove and copy sites. */
    public boolean hasModeButtons() {
        return !"false".equals(get("modeButtons"));
    }

    /** Whether those buttons work. */
    public boolean isModeEditingEnabled() {
        return !"false".equals(get("modeEditing"));
    }
}
