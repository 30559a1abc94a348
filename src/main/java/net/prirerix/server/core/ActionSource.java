package net.prirerix.server.core;

/**
 * Where a request runs: the connection that the handler hooks are given.
 */
public interface ActionSource {
}
