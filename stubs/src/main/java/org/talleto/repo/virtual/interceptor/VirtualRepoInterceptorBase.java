/* Stand-in for the host: shared checks of the virtual repository interceptors. */
package org.talleto.repo.virtual.interceptor;

import org.apache.http.HttpStatus;
import org.talleto.fs.RepoResource;
import org.talleto.resource.UnfoundRepoResource;

public abstract class VirtualRepoInterceptorBase {

    /**
     * The resource itself when it is an unfound one answered with HTTP 403, else null.
     */
    public static UnfoundRepoResource checkIfForbidden(RepoResource resource) {
        if (resource instanceof UnfoundRepoResource
                && ((UnfoundRepoResource) resource).getStatusCode() == HttpStatus.SC_FORBIDDEN) {
            return (UnfoundRepoResource) resource;
        }
        return null;
    }
}
