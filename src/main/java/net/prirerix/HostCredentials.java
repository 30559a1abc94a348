/*
 * Holds a fixed user name, password and optional domain. getUser folds the domain into the name,
 * so code that only asks Credentials for a user still sends the domain-qualified name.
 */
package net.prirerix;

/**
 * A user name and password, with the user's domain where there is one.
 */
public class HostCredentials implements Credentials {
    private final String user;
    private final String password;
    private final String domain;

    public HostCredentials(String user, String password) {
        this(user, password, null);
    }

    public HostCredentials(String user, String password, String domain) {
        this.user = user;
        this.password = password;
        this.domain = domain;
    }

    public String getUser() {
        return domain == null ? user : domain + "\\" + user;
    }

    public String getPassword() {
        return password;
    }
}
