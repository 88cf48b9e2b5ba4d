/* Stand-in for the host: the repositories as the web UI sees them. */
package org.talleto.api.repo;

import java.util.List;

import org.talleto.descriptor.repo.LocalRepoDescriptor;

public interface RepositoryService {
    List<LocalRepoDescriptor> getLocalRepoDescriptors();

    LocalRepoDescriptor localRepoDescriptorByKey(String key);

    List<String> getAllRepoKeys();
}
