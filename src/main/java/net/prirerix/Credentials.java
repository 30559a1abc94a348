/*
 * The user name and password that HttpMethod encodes into Basic authorization headers.
 */
package net.prirerix;

/**
 * Credentials for a host or a proxy.
 */
public interface Credentials {
    String getUser();

    String getPassword();
}
