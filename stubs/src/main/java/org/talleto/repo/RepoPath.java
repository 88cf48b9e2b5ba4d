/* Stand-in for the host: a repository key and a path inside it. */
package org.talleto.repo;

import org.jfrog.client.util.PathUtils;

public class RepoPath {
    private final String repoKey;
    private final String path;

    public RepoPath(String repoKey, String path) {
        this.repoKey = repoKey;
        this.path = path == null ? "" : PathUtils.trimSlashes(path).toString();
    }

    public String getRepoKey() {
        return repoKey;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return repoKey + ":" + path;
    }
}
