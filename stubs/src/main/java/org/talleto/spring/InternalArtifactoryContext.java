/* Stand-in for the host: the running host's beans, looked up by type, and its configuration. */
package org.talleto.spring;

import java.util.HashMap;
import java.util.Map;

import org.talleto.addon.AddonsManager;
import org.talleto.config.CentralConfigService;

public class InternalArtifactoryContext implements AddonsManager {
    private final Map<Class<?>, Object> beans = new HashMap<Class<?>, Object>();
    private final CentralConfigService centralConfig;

    public InternalArtifactoryContext(CentralConfigService centralConfig) {
        this.centralConfig = centralConfig;
    }

    public <T> void addBean(Class<T> type, T bean) {
        beans.put(type, bean);
    }

    public <T> T beanForType(Class<T> type) {
        T bean = type.cast(beans.get(type));
        if (bean == null) {
            throw new IllegalStateException("No bean of type " + type.getName());
        }
        return bean;
    }

    /**
     * The add-ons are registered as beans by their type.
     */
    public <T> T addonByType(Class<T> type) {
        return beanForType(type);
    }

    public CentralConfigService getCentralConfig() {
        return centralConfig;
    }
}
