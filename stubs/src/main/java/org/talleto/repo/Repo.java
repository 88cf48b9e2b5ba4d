/* Stand-in for the host: a repository at run time. */
package org.talleto.repo;

import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.fs.RepoResource;
import org.talleto.request.InternalRequestContext;

public abstract class Repo {
    private final RepoDescriptor descriptor;

    protected Repo(RepoDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public RepoDescriptor getDescriptor() {
        return descriptor;
    }

    public String getKey() {
        return descriptor.getKey();
    }

    public RepoPath getRepoPath(String path) {
        return RepoPathFactory.create(getKey(), path);
    }

    /**
     * Looks up the context's path in this repository.
     */
    public abstract RepoResource getInfo(InternalRequestContext context);

    @Override
    public String toString() {
        return getKey();
    }
}
