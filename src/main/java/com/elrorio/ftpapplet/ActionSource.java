package com.elrorio.ftpapplet;

/**
 * A control of a form dialog: the form runs its job through the control's own method.
 */
public interface ActionSource {
}
