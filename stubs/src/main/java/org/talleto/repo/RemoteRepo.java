/* Stand-in for the host: a repository that proxies a remote URL. */
package org.talleto.repo;

import org.talleto.descriptor.repo.RemoteRepoDescriptor;

public abstract class RemoteRepo extends Repo {

    protected RemoteRepo(RemoteRepoDescriptor descriptor) {
        super(descriptor);
    }

    public String getUrl() {
        return ((RemoteRepoDescriptor) getDescriptor()).getUrl();
    }
}
