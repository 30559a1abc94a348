/*
 * A single action that is run through execute().
 */
package com.elrorio.ftpapplet;

public interface Command {
    void execute();
}
