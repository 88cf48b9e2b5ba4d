/* Stand-in for the host: an HTTP proxy. */
package org.talleto.descriptor.repo;

public class ProxyDescriptor {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
