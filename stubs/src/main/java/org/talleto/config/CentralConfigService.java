/* Stand-in for the host: holds the saved central configuration. */
package org.talleto.config;

import org.talleto.descriptor.config.MutableCentralConfigDescriptor;

public class CentralConfigService {
    private final MutableCentralConfigDescriptor descriptor;

    public CentralConfigService(MutableCentralConfigDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public MutableCentralConfigDescriptor getDescriptor() {
        return descriptor;
    }
}
