/* Stand-in for the host: the central configuration. */
package org.talleto.descriptor.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.descriptor.repo.ProxyDescriptor;
import org.talleto.descriptor.repo.RemoteRepoDescriptor;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;

public class CentralConfigDescriptor implements Serializable {
    private final Map<String, LocalRepoDescriptor> localRepositoriesMap = new LinkedHashMap<String, LocalRepoDescriptor>();
    private final Map<String, RemoteRepoDescriptor> remoteRepositoriesMap = new LinkedHashMap<String, RemoteRepoDescriptor>();
    private final Map<String, VirtualRepoDescriptor> virtualRepositoriesMap = new LinkedHashMap<String, VirtualRepoDescriptor>();
    private ProxyDescriptor defaultProxy;

    public Map<String, LocalRepoDescriptor> getLocalRepositoriesMap() {
        return localRepositoriesMap;
    }

    public Map<String, RemoteRepoDescriptor> getRemoteRepositoriesMap() {
        return remoteRepositoriesMap;
    }

    public Map<String, VirtualRepoDescriptor> getVirtualRepositoriesMap() {
        return virtualRepositoriesMap;
    }

    public ProxyDescriptor getDefaultProxy() {
        return defaultProxy;
    }

    public void setDefaultProxy(ProxyDescriptor defaultProxy) {
        this.defaultProxy = defaultProxy;
    }
}
