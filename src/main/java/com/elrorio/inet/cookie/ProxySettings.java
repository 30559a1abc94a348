/*
 * Plain holder of proxy settings: an HTTP proxy, a SOCKS proxy, a type code and a domain. Nothing
 * is checked; until set, the hosts and the domain are null and the ports and type are 0.
 */
package com.elrorio.inet.cookie;

/**
 * The proxy settings of a client session.
 */
public class ProxySettings {
    private String httpHost;
    private int httpPort;
    private String socksHost;
    private int socksPort;
    private int proxyType;
    private String proxyDomain;

    public String getHttpHost() {
        return httpHost;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * Host and port change together in one call, as in setSocksProxy, so a reader never sees a new
     * host with an old port from these setters.
     */
    public void setHttpProxy(String host, int port) {
        httpHost = host;
        httpPort = port;
    }


    public String getSocksHost() {
        return socksHost;
    }

    public int getSocksPort() {
        return socksPort;
    }

    public void setSocksProxy(String host, int port) {
        socksHost = host;
        socksPort = port;
    }


    public int getProxyType() {
        return proxyType;
    }

    public void setProxyType(int proxyType) {
        this.proxyType = proxyType;
    }

    public String getProxyDomain() {
        return proxyDomain;
    }

    public void setProxyDomain(String proxyDomain) {
        this.proxyDomain = proxyDomain;
    }
}
