/* Stand-in for the host: the folder where a remote repository caches what it downloads. */
package org.talleto.repo;

import java.io.File;

import org.talleto.descriptor.repo.LocalCacheRepoDescriptor;

public class LocalCacheRepo extends LocalRepo {

    public LocalCacheRepo(LocalCacheRepoDescriptor descriptor, File folder) {
        super(descriptor, folder);
    }
}
