/*
 * Reports a cached resource as expirable only when the repository's descriptor type is a Maven
 * group and the resource's file name is listed in P2Resource.ALL.
 */
package org.talleto.p2.interceptor;

import org.talleto.descriptor.repo.LocalCacheRepoDescriptor;
import org.talleto.p2.common.P2Resource;
import org.talleto.repo.LocalCacheRepo;
import org.talleto.repo.cache.expirable.CacheExpirable;
import org.jfrog.client.util.PathUtils;

public class P2MetadataCacheExpirable implements CacheExpirable {

    @Override
    public boolean isExpirable(LocalCacheRepo repo, String resourceToCache) {
        if (((LocalCacheRepoDescriptor) repo.getDescriptor()).getType().isMavenGroup()) {
            String fileName = PathUtils.getFileName(resourceToCache);
            // Only the file name is compared, not the full path, so a listed name matches in any
            // directory.
            if (P2Resource.ALL.contains(fileName)) {
                return true;
            }
        }
        return false;
    }
}
