/* Stand-in for the host: a look-up made by the host itself, not by a client request. */
package org.talleto.request;

import java.util.HashMap;
import java.util.Map;

import org.talleto.repo.RepoPath;

public class NullRequestContext implements InternalRequestContext {
    private final RepoPath repoPath;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private String servletContextUrl;

    public NullRequestContext(RepoPath repoPath) {
        this.repoPath = repoPath;
    }

    public RepoPath getRepoPath() {
        return repoPath;
    }

    public void setServletContextUrl(String servletContextUrl) {
        this.servletContextUrl = servletContextUrl;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
