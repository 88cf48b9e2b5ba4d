/* Stand-in for the host: the running host's beans, looked up by type, and its configuration. */
package org.talleto.spring;

import java.util.HashMap;
import java.util.Map;

import org.talleto.config.CentralConfigService;

public class InternalArtifactoryContext {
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

    public CentralConfigService getCentralConfig() {
        return centralConfig;
    }
}
