/* Stand-in for the host: builds internal download requests. */
package org.talleto.api.request;

import org.talleto.repo.RepoPath;

public class InternalRequestFactory {

    public static InternalArtifactoryRequest createInternalRequestDisableRedirect(RepoPath repoPath) {
        return new InternalArtifactoryRequest(repoPath);
    }
}
