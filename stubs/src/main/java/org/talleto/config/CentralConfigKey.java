/* Stand-in for the host: configuration parts a reloadable bean listens on. */
package org.talleto.config;

public enum CentralConfigKey {
    none
}
