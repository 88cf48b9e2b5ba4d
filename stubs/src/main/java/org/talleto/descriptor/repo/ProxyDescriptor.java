/* Stand-in for the host: an HTTP proxy. */
package org.talleto.descriptor.repo;

import java.io.Serializable;

public class ProxyDescriptor implements Serializable {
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
