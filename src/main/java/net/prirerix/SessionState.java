/*
 * Stores the credentials that HttpMethod.addHeaders reads on each run: a map from host name to
 * credentials, one set of proxy credentials, and the preemptive flag that decides whether host
 * credentials go out before any challenge. It starts empty with preemptive off, so by default no
 * Authorization header is sent.
 */
package net.prirerix;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a session that each request reads: the credentials for hosts and for the proxy, and
 * whether they are sent before the server asks for them.
 */
public class SessionState {
    private final Map credentials = new HashMap();
    private Credentials proxyCredentials;
    private boolean preemptive;

    /** Credentials for a host; realm null for any. */
    public void putCredentials(Object realm, String host, Credentials target) {
        // Keyed by host alone; a second call for the same host replaces the first.
        credentials.put(host, target);
    }

    public Credentials getCredentials(String host) {
        return (Credentials) credentials.get(host);
    }

    public void setPreemptive(boolean preemptive) {
        this.preemptive = preemptive;
    }

    public boolean isPreemptive() {
        return preemptive;
    }

    /** Credentials for the proxy; realm null for any. */
    public void putProxyCredentials(Object realm, String proxyHost, Credentials target) {
        // A single slot: the latest call wins, whatever proxy host it names.
        proxyCredentials = target;
    }

    public Credentials getProxyCredentials() {
        return proxyCredentials;
    }
}
