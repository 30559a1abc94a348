/*
 * One job a window control runs through execute, with no arguments.
 */
package com.elrorio.ftpapplet;

/**
 * A control of the window that does its job when the window dispatches its event to it.
 */
public interface ActionHandler {
    void execute();
}
