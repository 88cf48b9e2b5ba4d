/* Stand-in for the host: the P2 add-on's interface. */
package org.talleto.addon.p2;

import java.util.List;
import java.util.Map;

import org.talleto.common.MutableStatusHolder;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;

public interface P2Addon {
    boolean isDefault();

    List<P2Repo> verifyRemoteRepositories(MutableCentralConfigDescriptor currentDescriptor,
            VirtualRepoDescriptor virtualRepo, List<P2Repo> currentList, List<P2Repo> requestedList,
            Map<String, List<String>> subCompositeUrls, MutableStatusHolder statusHolder);
}
