/* Stand-in for the host: what a repository look-up is asked for. */
package org.talleto.request;

import org.talleto.repo.RepoPath;

public interface InternalRequestContext {
    RepoPath getRepoPath();
}
