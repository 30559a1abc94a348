package com.elrorio.ftpapplet;

import java.util.Hashtable;

/**
 * The start parameters of the program, which it registers with the controller.
 */
public class AppSettings {
    private final Hashtable parameters;

    public AppSettings(ApplicationFrame owner, Hashtable parameters) {
        this.parameters = parameters;
        owner.setSettings(this);
    }

    public String get(String name) {
        Object value = parameters.get(name);
        return value == null ? null : value.toString();
    }
}
