package org.talleto.p2.interceptor;

import javax.annotation.Nonnull;

import org.talleto.descriptor.repo.RepoType;
import org.talleto.p2.common.P2Resource;
import org.talleto.repo.cache.expirable.IndexChecker;
import org.jfrog.client.util.PathUtils;

/**
 * Checks for p2 index file names
 */
public class P2IndexChecker extends IndexChecker {

    /**
     * @param repoType The repo type.
     * @param path     The checked path.
     *
     * @return True if the path is expirable.
     */
    @Override
    public boolean isExpirable(RepoType repoType, String repoKey, @Nonnull String path) {
        // Only P2 index file names in Maven group repos expire, and a null type never does. Only
        // the final file name is matched; the folder part of the path is ignored.
        return repoType != null && repoType.isMavenGroup() && P2Resource.ALL.contains(PathUtils.getFileName(path));
    }

    /**
     * Returns false always
     */
    @Override
    public boolean isLocalGenerated(@Nonnull RepoType repoType, @Nonnull String repoKey, @Nonnull String path) {
        return false;
    }
}
