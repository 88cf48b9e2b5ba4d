/* Stand-in for the host: base of the checkers that tell index files, which expire, by name. */
package org.talleto.repo.cache.expirable;

import org.talleto.descriptor.repo.RepoType;

public abstract class IndexChecker {
    public abstract boolean isExpirable(RepoType repoType, String repoKey, String path);

    public abstract boolean isLocalGenerated(RepoType repoType, String repoKey, String path);
}
