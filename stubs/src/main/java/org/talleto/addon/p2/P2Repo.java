/* Stand-in for the host: a repository a virtual repository's P2 URL resolves to. */
package org.talleto.addon.p2;

import java.io.Serializable;

import org.talleto.descriptor.repo.RepoDescriptor;

public class P2Repo implements Serializable {
    private final RepoDescriptor descriptor;
    private String repoKey;
    private final String repoUrl;

    public P2Repo(RepoDescriptor descriptor, String repoKey, String repoUrl) {
        this.descriptor = descriptor;
        this.repoKey = repoKey;
        this.repoUrl = repoUrl;
    }

    public RepoDescriptor getDescriptor() {
        return descriptor;
    }

    public String getRepoKey() {
        return repoKey;
    }

    public void setRepoKey(String repoKey) {
        this.repoKey = repoKey;
    }

    public String getRepoUrl() {
        return repoUrl;
    }
}
