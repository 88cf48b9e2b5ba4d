/* Stand-in for the host: a look-up that found nothing, with its reason and HTTP status. */
package org.talleto.resource;

import org.talleto.fs.RepoResource;
import org.talleto.repo.RepoPath;

public class UnfoundRepoResource implements RepoResource {
    private final RepoPath repoPath;
    private final String reason;
    private final int statusCode;

    public UnfoundRepoResource(RepoPath repoPath, String reason) {
        this(repoPath, reason, 404);
    }

    public UnfoundRepoResource(RepoPath repoPath, String reason, int statusCode) {
        this.repoPath = repoPath;
        this.reason = reason;
        this.statusCode = statusCode;
    }

    public RepoPath getRepoPath() {
        return repoPath;
    }

    public boolean isFound() {
        return false;
    }

    public long getSize() {
        return 0;
    }

    public long getLastModified() {
        return 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
