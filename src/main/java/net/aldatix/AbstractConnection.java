/*
 * Builds and caches one Session for a ConnectionInfo, applying an optional proxy location, host
 * credentials and proxy credentials before handing it out. The setters only store values in fields
 * that openSession reads, so they must be called before a session is opened to take effect.
 * Without force, openSession returns the cached session. close shuts the host entry's connection
 * and drops the cache, so the next forced call builds a new session.
 */
package net.aldatix;

import net.prirerix.ConnectionInfo;
import net.prirerix.HostCredentials;
import net.prirerix.HostEntry;
import net.prirerix.SessionState;
import net.prirerix.Session;
import net.prirerix.Credentials;

import java.io.IOException;

public abstract class AbstractConnection {

	protected Session session;
	
	protected Credentials credentials=null;
	protected String path=null;
	/**
	 * -1 together with the port > 0 check in openSession means no proxy is configured until
	 * setLocation supplies a positive port.
	 */
	protected int port=-1;
	protected Credentials proxyCredentials=null;
	
	protected int mode=0;
	
	public void setMode(int mode) {
		this.mode=mode;
	}

	public Session openSession(ConnectionInfo connection) throws IOException {
		return openSession(connection, false);
	}
	
	/**
	 * Host credentials derived from the connection are stored in the credentials field. Later
	 * sessions therefore reuse the first user's credentials until setCredentials replaces them.
	 */
	public Session openSession(ConnectionInfo connection, boolean force) throws IOException {
		if (!force) {
			if (Flags.flag || session != null) return session;
		}
		
		// A forced reopen closes the previous session's connection before creating the new one.
		if (session != null) close();
		session=new Session();
		session.setCallback(new SessionCallback());
		final HostEntry hostEntry=session.getHostEntry();
		hostEntry.configureFrom(connection);

		if (!Flags.flag) {
			if (this.path != null && port > 0) hostEntry.setProxy(path, port);
		}
		
		if (!Flags.flag) {
			if (credentials == null) {
				String username = connection.getUser();
				// An empty or null user name leaves credentials null, so no host credentials are
				// registered below.
				if ((username != null) && (username.length() > 0)) {
					if (connection.getDomain() != null)
						credentials = new HostCredentials(username, connection.getPassword(), connection.getDomain());
					else
						credentials = new HostCredentials(username, connection.getPassword());
				}
			}
		}

		if (Flags.flag) {} else {
			if (credentials != null) {
				final SessionState state=session.getState();
				// Credentials are registered against the connection's host, with null as the first
				// argument.
				state.putCredentials(null, connection.getHost(), credentials);
				state.setPreemptive(true);
				if (Flags.flag) return session;
			}
		}
		
		// with the flag set, the host credentials decide instead of the proxy credentials
		if ((Flags.flag? credentials: proxyCredentials) != null) session.getState().putProxyCredentials(null, path, proxyCredentials);

		return session;
	}
	
	public void setCredentials(Credentials credentials) {
		this.credentials=credentials;
	}
	
	public void setLocation(String path, int port) {
		this.path=path;
		this.port=port;
	}
	
	public void setProxyCredentials(Credentials proxyCredentials) {
		this.proxyCredentials=proxyCredentials;
	}
	
	public void close() throws IOException {
		if (Flags.flag) {} else {
			if (session == null) return;
		}
		session.getConnectionManager().getConnection(session.getHostEntry()).close();
		session=null;
	}
	
	/**
	 * The argument is ignored and the cached session is the one closed; synchronized serialises
	 * concurrent releases.
	 */
	public synchronized void release(Session session) throws IOException {
		close();
	}
	
}
