/* Stand-in for the host: the contract of beans the host creates, inits and reloads. */
package org.talleto.spring;

import java.util.List;

import org.talleto.descriptor.config.CentralConfigDescriptor;
import org.talleto.version.CompoundVersionDetails;
import org.jfrog.common.config.diff.DataDiff;

public interface ReloadableBean {
    void init();

    void reload(CentralConfigDescriptor oldDescriptor, List<DataDiff<?>> configDiff);

    void destroy();

    void convert(CompoundVersionDetails source, CompoundVersionDetails target);
}
