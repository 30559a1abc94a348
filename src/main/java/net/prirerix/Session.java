/*
 * Bundles what the requests to one host share: a HostEntry and a ConnectionManager that are fixed
 * when the session is made, and a SessionState that starts empty and can be replaced through
 * setCallback. Callers pass that state and a connection to HttpMethod.execute.
 */
package net.prirerix;

/**
 * A session with a host: its host entry, its state (credentials) and its connections.
 */
public class Session {
    private final HostEntry hostEntry = new HostEntry();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private SessionState state = new SessionState();

    /** The state that the session's requests read. */
    public void setCallback(SessionState state) {
        // Replaces the whole state; code that reads getState afterwards sees only the new
        // credentials and flags.
        this.state = state;
    }

    public SessionState getState() {
        return state;
    }

    public HostEntry getHostEntry() {
        return hostEntry;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }
}
