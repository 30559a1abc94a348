package net.aldatix;

import net.prirerix.OutputSink;

/**
 * The state of a remote-file session: the credentials that its requests send.
 */
public class SessionCallback extends OutputSink {
}
