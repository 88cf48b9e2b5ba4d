/* Stand-in for the host: builds repo paths. */
package org.talleto.repo;

import org.apache.commons.lang.StringUtils;
import org.jfrog.client.util.PathUtils;

public class RepoPathFactory {

    /**
     * From "repoKey/relative/path".
     */
    public static RepoPath create(String rpp) {
        String trimmed = PathUtils.trimSlashes(rpp).toString();
        return new RepoPath(StringUtils.substringBefore(trimmed, "/"), StringUtils.substringAfter(trimmed, "/"));
    }

    public static RepoPath create(String repoKey, String path) {
        return new RepoPath(repoKey, path);
    }
}
