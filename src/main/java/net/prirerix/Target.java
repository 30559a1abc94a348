package net.prirerix;

/**
 * Credentials for a host or a proxy.
 */
public interface Target {
    String getUser();

    String getPassword();
}
