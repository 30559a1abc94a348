package net.aldatix;

import net.prirerix.SessionState;

/**
 * The state of a remote-file session: the credentials that its requests send.
 */
public class SessionCallback extends SessionState {
}
