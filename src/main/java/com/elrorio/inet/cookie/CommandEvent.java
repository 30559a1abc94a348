/*
 * Carries the text of a sent command; dispatch calls onCommand, so every listener gets the same
 * immutable string.
 */
package com.elrorio.inet.cookie;

/**
 * Fired when the client sent a command.
 */
public class CommandEvent extends TransferEvent {
    private final String command;

    public CommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void dispatch(TransferListener listener) {
        listener.onCommand(this);
    }
}
