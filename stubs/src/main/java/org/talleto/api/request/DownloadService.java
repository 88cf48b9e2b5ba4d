/* Stand-in for the host: serves download requests into the repositories' caches. */
package org.talleto.api.request;

import java.io.IOException;

import org.talleto.request.InternalArtifactoryResponse;

public interface DownloadService {
    void process(InternalArtifactoryRequest request, InternalArtifactoryResponse response) throws IOException;
}
