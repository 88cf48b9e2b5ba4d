/* Stand-in for the host: the answer of a repository look-up. */
package org.talleto.fs;

import org.talleto.repo.RepoPath;
import org.talleto.resource.RepoResourceInfo;

public interface RepoResource {
    RepoPath getRepoPath();

    boolean isFound();

    long getSize();

    long getLastModified();

    default boolean isExactQueryMatch() {
        return true;
    }

    default RepoPath getResponseRepoPath() {
        return getRepoPath();
    }

    default void setResponseRepoPath(RepoPath responsePath) {
    }

    default boolean isExpired() {
        return false;
    }

    default boolean isMetadata() {
        return false;
    }

    default long getCacheAge() {
        return 0;
    }

    default String getEtag() {
        return null;
    }

    default String getMimeType() {
        return null;
    }

    default boolean isExpirable() {
        return false;
    }

    default void expirable() {
    }

    default RepoResourceInfo getInfo() {
        return null;
    }

    default boolean isBlocked() {
        return false;
    }
}
