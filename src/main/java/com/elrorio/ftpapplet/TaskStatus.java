/*
 * A flag shared between threads, volatile so a reader always sees the latest write.
 */
package com.elrorio.ftpapplet;

/**
 * Whether a task runs on the session; the task clears it when it ends.
 */
public class TaskStatus {
    public volatile boolean running;
}
