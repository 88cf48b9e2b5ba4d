/* Stand-in for the host: a found resource with its size and last-modified time. */
package org.talleto.resource;

import org.talleto.fs.RepoResource;
import org.talleto.repo.RepoPath;

public class FileResource implements RepoResource {
    private final RepoPath repoPath;
    private final long size;
    private final long lastModified;

    public FileResource(RepoPath repoPath, long size, long lastModified) {
        this.repoPath = repoPath;
        this.size = size;
        this.lastModified = lastModified;
    }

    public RepoPath getRepoPath() {
        return repoPath;
    }

    public boolean isFound() {
        return true;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
