package net.prirerix;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a session that each request reads: the credentials for hosts and for the proxy, and
 * whether they are sent before the server asks for them.
 */
public class OutputSink {
    private final Map targets = new HashMap();
    private Target proxyTarget;
    private boolean preemptive;

    /** Credentials for a host; realm null for any. */
    public void putTarget(Object realm, String host, Target target) {
        targets.put(host, target);
    }

    public Target getTarget(String host) {
        return (Target) targets.get(host);
    }

    public void setPreemptive(boolean preemptive) {
        this.preemptive = preemptive;
    }

    public boolean isPreemptive() {
        return preemptive;
    }

    /** Credentials for the proxy; realm null for any. */
    public void putCacheTarget(Object realm, String proxyHost, Target target) {
        proxyTarget = target;
    }

    public Target getCacheTarget() {
        return proxyTarget;
    }
}
