package net.prirerix;

/**
 * A remote resource reached over https.
 */
public class SecureConnectionInfo extends ConnectionInfo {
    public SecureConnectionInfo(String user, String password, String host, int port, String path) throws ParseError {
        super(user, password, host, port, path);
    }

    @Override
    protected String getDefaultScheme() {
        return "https";
    }
}
