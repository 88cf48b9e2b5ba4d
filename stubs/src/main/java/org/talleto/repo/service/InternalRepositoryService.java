/* Stand-in for the host: the repositories at run time. */
package org.talleto.repo.service;

import java.io.IOException;

import org.talleto.api.repo.RepositoryService;
import org.talleto.repo.RemoteRepo;
import org.talleto.repo.Repo;
import org.talleto.repo.RepoPath;
import org.talleto.repo.virtual.VirtualRepo;
import org.talleto.resource.ResourceStreamHandle;

public interface InternalRepositoryService extends RepositoryService {
    Repo repositoryByKey(String key);

    RemoteRepo remoteRepositoryByKey(String key);

    VirtualRepo virtualRepositoryByKey(String key);

    ResourceStreamHandle getResourceStreamHandle(RepoPath repoPath) throws IOException;
}
