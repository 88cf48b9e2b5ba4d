/* Stand-in for the host: a remote repository descriptor. */
package org.talleto.descriptor.repo;

public abstract class RemoteRepoDescriptor extends RepoDescriptor {
    private String url;
    private String p2OriginalUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getP2OriginalUrl() {
        return p2OriginalUrl;
    }

    public void setP2OriginalUrl(String p2OriginalUrl) {
        this.p2OriginalUrl = p2OriginalUrl;
    }
}
