/*
 * A ConnectionInfo whose default scheme is https. at rebuilds the same user, password, host and
 * port with another path as a SecureConnectionInfo, so derived locations keep the secure scheme.
 */
package net.prirerix;

/**
 * A remote resource reached over https.
 */
public class SecureConnectionInfo extends ConnectionInfo {
    public SecureConnectionInfo(String user, String password, String host, int port, String path) throws ParseError {
        super(user, password, host, port, path);
    }

    @Override
    public ConnectionInfo at(String otherPath) throws ParseError {
        return new SecureConnectionInfo(user, password, getHost(), getPort(), otherPath);
    }

    @Override
    protected String getDefaultScheme() {
        return "https";
    }
}
