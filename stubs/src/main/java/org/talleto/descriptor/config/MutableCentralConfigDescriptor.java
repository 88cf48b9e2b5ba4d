/* Stand-in for the host: the central configuration while it is edited. */
package org.talleto.descriptor.config;

public class MutableCentralConfigDescriptor extends CentralConfigDescriptor {

    /**
     * True when no repository of any kind has the key.
     */
    public boolean isKeyAvailable(String key) {
        return !getLocalRepositoriesMap().containsKey(key) && !getRemoteRepositoriesMap().containsKey(key)
                && !getVirtualRepositoriesMap().containsKey(key);
    }
}
