/* Stand-in for the host: a download request made by the host itself. */
package org.talleto.api.request;

import org.talleto.repo.RepoPath;

public class InternalArtifactoryRequest {
    private final RepoPath repoPath;

    public InternalArtifactoryRequest(RepoPath repoPath) {
        this.repoPath = repoPath;
    }

    public RepoPath getRepoPath() {
        return repoPath;
    }
}
