package com.elrorio.ftpapplet;

/**
 * One site's start parameters, read from the controller's parameters under the names of the
 * getters (the names of SiteNode's fields), and the local folder to start in.
 */
public class ParameterLoader {
    private final SessionController owner;
    private String secret;

    public ParameterLoader(SessionController owner) {
        this.owner = owner;
        secret = owner.getParameter("proxy");
    }

    private String get(String name) {
        return owner.getParameter(name);
    }

    /**
     * The host of a session that logs in as the parameters say; "" when they give no user, so
     * that the session asks for the user and the password.
     */
    public String getHost() {
        return get("directory") == null ? "" : get("server");
    }

    /** The local folder that the session starts in. */
    public String getLocalPath() {
        return owner.getLocalDirectory() == null ? null : owner.getLocalDirectory().getPath();
    }

    /** Replaces the password that the parameters gave; null drops it. */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getName() {
        return get("name");
    }

    public String getServer() {
        return get("server");
    }

    public String getDirectory() {
        return get("directory");
    }

    public String getProxy() {
        return secret;
    }

    public String getProxyType() {
        return get("proxyType");
    }

    public String getEncoding() {
        return get("encoding");
    }

    public String getUsername() {
        return get("username");
    }

    public String getProxyUsername() {
        return get("proxyUsername");
    }

    public String getPrivateKey() {
        return get("privateKey");
    }

    public String getTransport() {
        return get("transport");
    }

    public String getKeyPath() {
        return get("keyPath");
    }

    public String getKeyPassphrase() {
        return get("keyPassphrase");
    }

    public int getPort() {
        return owner.getIntParameter("port", 21);
    }

    public int getProxyPort() {
        return owner.getIntParameter("proxyPort", 1080);
    }

    public boolean isPassive() {
        return !"false".equals(get("passive"));
    }

    public boolean isReconnect() {
        return Boolean.valueOf(get("reconnect")).booleanValue();
    }

    public String getEnabled() {
        return get("enabled");
    }

    public String getUseKey() {
        return get("useKey");
    }
}
