/* Stand-in for the host: the answer to an internal download request. */
package org.talleto.request;

public class InternalArtifactoryResponse {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
