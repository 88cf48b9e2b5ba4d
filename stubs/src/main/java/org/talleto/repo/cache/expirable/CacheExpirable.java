/* Stand-in for the host: a hook that decides which cached paths expire. */
package org.talleto.repo.cache.expirable;

import org.talleto.repo.LocalCacheRepo;

public interface CacheExpirable {
    boolean isExpirable(LocalCacheRepo repo, String resourceToCache);
}
