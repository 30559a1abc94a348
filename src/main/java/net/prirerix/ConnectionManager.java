/*
 * Caches one HostConnection per HostEntry and creates it the first time an entry is asked for. The
 * lookup is synchronized, so concurrent callers for one entry get the same connection.
 */
package net.prirerix;

import java.util.HashMap;
import java.util.Map;

/**
 * The connections of a session, one a host.
 */
public class ConnectionManager {
    private final Map connections = new HashMap();

    public synchronized HostConnection getConnection(HostEntry entry) {
        // HostEntry does not override equals or hashCode, so entries match by identity: two
        // entries with the same host still get separate connections.
        HostConnection connection = (HostConnection) connections.get(entry);
        if (connection == null) {
            connection = new HostConnection(entry);
            connections.put(entry, connection);
        }
        return connection;
    }
}
