package com.elrorio.ftpapplet;

import java.awt.Container;

/**
 * The controller's applet role: the container that shows the program, how it runs, and its
 * start parameters.
 */
public class AppletController {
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
        this.settings = settings;
    }

    /** A start parameter, or null. */
    public String getParameter(String name) {
        return settings == null ? null : settings.get(name);
    }

    public String getSetting(String name) {
        return getParameter(name);
    }

    public String getHelpUrl() {
        return getParameter("helpUrl");
    }

    /** Shows the first views once the window is built. */
    public void start() {
    }
}
