/* Stand-in for the host: hands out the add-ons by type. */
package org.talleto.addon;

public interface AddonsManager {
    <T> T addonByType(Class<T> type);
}
