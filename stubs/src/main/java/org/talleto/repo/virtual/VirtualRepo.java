/* Stand-in for the host: a virtual repository that aggregates other repositories. */
package org.talleto.repo.virtual;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.fs.RepoResource;
import org.talleto.repo.RemoteRepo;
import org.talleto.repo.Repo;
import org.talleto.repo.service.InternalRepositoryService;
import org.talleto.request.InternalRequestContext;
import org.talleto.request.NullRequestContext;
import org.talleto.resource.UnfoundRepoResource;

public class VirtualRepo extends Repo {
    private final InternalRepositoryService repositoryService;

    public VirtualRepo(VirtualRepoDescriptor descriptor, InternalRepositoryService repositoryService) {
        super(descriptor);
        this.repositoryService = repositoryService;
    }

    public List<Repo> getRepositories() {
        List<Repo> repos = new ArrayList<Repo>();
        for (RepoDescriptor descriptor : ((VirtualRepoDescriptor) getDescriptor()).getRepositories()) {
            repos.add(repositoryService.repositoryByKey(descriptor.getKey()));
        }
        return repos;
    }

    public List<RemoteRepo> getRemoteRepositories() {
        List<RemoteRepo> remoteRepos = new ArrayList<RemoteRepo>();
        for (Repo repo : getRepositories()) {
            if (repo instanceof RemoteRepo) {
                remoteRepos.add((RemoteRepo) repo);
            }
        }
        return remoteRepos;
    }

    /**
     * A path whose first element is the key of an aggregated repository is looked up in that
     * repository; any other path in each repository in order, the first found answering.
     */
    @Override
    public RepoResource getInfo(InternalRequestContext context) {
        String path = context.getRepoPath().getPath();
        String firstElement = StringUtils.substringBefore(path, "/");
        for (Repo repo : getRepositories()) {
            if (repo.getKey().equals(firstElement)) {
                return repo.getInfo(new NullRequestContext(repo.getRepoPath(StringUtils.substringAfter(path, "/"))));
            }
        }
        for (Repo repo : getRepositories()) {
            RepoResource resource = repo.getInfo(new NullRequestContext(repo.getRepoPath(path)));
            if (resource.isFound()) {
                return resource;
            }
        }
        return new UnfoundRepoResource(context.getRepoPath(), "not found");
    }
}
