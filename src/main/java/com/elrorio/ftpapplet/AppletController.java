/*
 * Holds the display container, run flags and the AppSettings object, and reads every start
 * parameter through it. Until AppSettings registers itself, getParameter gives null, so text
 * getters return null, whole numbers their defaults, isOn switches on and isSet switches off.
 */
package com.elrorio.ftpapplet;

import java.awt.Container;
import java.awt.Frame;

/**
 * The controller's applet role: the container that shows the program, how it runs, and its
 * start parameters.
 */
public class AppletController {
    public static boolean skipFlag;

    private Container container;
    private AppSettings settings;
    protected boolean standalone;
    protected boolean desktopMode;
    protected boolean fileAccess;

    public void setContainer(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    /** The frame that owns the program's dialogs. */
    public Frame getFrame() {
        // Null when the program sits in a container other than a Frame; callers must allow for
        // that.
        return container instanceof Frame ? (Frame) container : null;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public void setDesktopMode(boolean desktopMode) {
        this.desktopMode = desktopMode;
    }

    public void setFileAccess(boolean fileAccess) {
        this.fileAccess = fileAccess;
    }

    /** Called by AppSettings, which holds the start parameters. */
    void setSettings(AppSettings settings) {
        // Package-private, so only classes of this package, such as AppSettings, can register.
        this.settings = settings;
    }

    public AppSettings getSettings() {
        return settings;
    }

    /** A start parameter, or null. */
    public String getParameter(String name) {
        // Null both when nothing is registered yet and when the parameter is missing.
        return settings == null ? null : settings.get(name);
    }

    public String getSetting(String name) {
        // Another name for getParameter.
        return getParameter(name);
    }

    public String getHelpUrl() {
        return getParameter("helpUrl");
    }

    // The switches of the site editor's fields: each is on unless its start parameter says "false".
    private boolean isOn(String name) {
        // The test is exact and case-sensitive: "False" still counts as on.
        return !"false".equals(getParameter(name));
    }

    public boolean isHostEditable() {
        return isOn("hostEditable");
    }

    public boolean isProxyEnabled() {
        return isOn("proxyEnabled");
    }

    public boolean isSecondaryEnabled() {
        return isOn("secondaryEnabled");
    }

    public boolean isCheckEnabled() {
        return isOn("checkEnabled");
    }

    public boolean isCheckSelected() {
        return isOn("checkSelected");
    }

    public boolean isAnonymousAllowed() {
        return isOn("anonymousAllowed");
    }

    public boolean isKeepPasswordAllowed() {
        return isOn("keepPasswordAllowed");
    }

    public boolean isModeSelectable() {
        return isOn("modeSelectable");
    }

    public boolean isAdvancedEnabled() {
        return isOn("advancedEnabled");
    }

    public boolean isTypeEnabled() {
        return isOn("typeEnabled");
    }

    /** A whole number of the start parameters, or the value when there is none. */
    int getIntParameter(String name, int value) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so a missing
            // parameter also yields value: "8080" gives 8080, "x80" or absent gives value.
            return Integer.parseInt(getParameter(name));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    // A switch of the start parameters that is off unless the parameter says "true".
    protected boolean isSet(String name) {
        // Opposite default to isOn: only "true", in any case, turns it on.
        return Boolean.valueOf(getParameter(name)).booleanValue();
    }

    /** Whether FTP data connections use the extended address commands. */
    public boolean isSecureDataEnabled() {
        // Reads the extendedAddresses parameter, not one named after this method.
        return isSet("extendedAddresses");
    }

    /** The encoding of the server's file names, or null. */
    public String getEncoding() {
        return getParameter("encoding");
    }

    /** Shows the first views once the window is built. */
    public void start() {
    }
}
