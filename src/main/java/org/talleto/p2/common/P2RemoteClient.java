package org.talleto.p2.common;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.request.DownloadService;
import org.talleto.api.request.InternalArtifactoryRequest;
import org.talleto.api.request.InternalRequestFactory;
import org.talleto.io.ZipResourceStreamHandle;
import org.talleto.repo.HttpRepo;
import org.talleto.repo.RepoPath;
import org.talleto.request.InternalArtifactoryResponse;
import org.talleto.resource.ResourceStreamHandle;
import org.talleto.util.XmlUtils;
import org.jdom2.Document;
import org.jfrog.client.util.PathUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * P2RemoteClient.java
 * This is a specific P2 client which use a remote repo client to download P2 metadata and return a parsed Document from it.
 */
public class P2RemoteClient extends P2BaseClient {
    private static final Logger log = LoggerFactory.getLogger(P2RemoteClient.class);

    private HttpRepo repo;
    private String repoUrl;

    public P2RemoteClient(HttpRepo repo, String repoUrl) {
        this.repo = repo;
        this.repoUrl = repoUrl;
    }

    @Override
    public Document getDocument(String path, boolean isJarFormat) {
        path = removeBaseHostFromPath(path);

        RepoPath repoPath = repo.getRepoPath(path);
        // The download outcome is not checked here; the size check and parse below decide what is
        // returned.
        download(repoPath);

        ResourceStreamHandle handle = null;
        try {
            handle = repo.getRepositoryService().getResourceStreamHandle(repoPath);
            // A zero size counts as missing content and leads to the empty document.
            if (handle.getSize() > 0) {
                if (isJarFormat) {
                    // Encapsulate document in zip file, to simulate it in standard format
                    ZipResourceStreamHandle zipResourceStreamHandle = new ZipResourceStreamHandle(
                            new CompositeContentDummyZipEntryResource(), handle.getInputStream());
                    return XmlUtils.parse(zipResourceStreamHandle.getInputStream());
                } else {
                    return XmlUtils.parse(handle.getInputStream());
                }
            }
        } catch (Exception e) {
            String msg = "Parsing content document at: '" + path + "' failed with: " + e.getMessage();
            if (log.isDebugEnabled()) {
                log.warn(msg, e);
            } else {
                log.warn(msg);
            }
        } finally {
            IOUtils.closeQuietly(handle);
        }

        // Returns an dummy empty document if anything was not checked out.
        return new Document();
    }

    /**
     * To remove the Random string added to virtual remote P2 urls paths, such as
     * "/DtYtP3HnAwOakXduHVm37/content.jar", we must remove it
     *
     * @param path : the input path calculated by P2 to access the content
     * @return Return the url path without the initial repository elements
     */
    private String removeBaseHostFromPath(String path) {
        if (StringUtils.startsWith(path, repoUrl)) {
            path = StringUtils.removeStart(path, repoUrl);
        } else {
            // Otherwise the first path element and any leading slashes are removed, leaving the
            // path after that element, e.g. "content.jar".
            URI uri = getUri(path);

            // A string that is not a valid URI, or has no path part, is passed on unchanged.
            if (uri != null && !StringUtils.isBlank(uri.getPath())) {
                path = uri.getPath().replaceFirst(PathUtils.getFirstPathElement(uri.getPath()), "");
                while ((path != null) && path.startsWith("/")) {
                    path = path.substring(1);
                }
            }
        }
        return path;
    }

    @Nullable
    private URI getUri(String path) {
        try {
            return URI.create(path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void download(RepoPath repoPath) {
        // Redirects are disabled for this internal request.
        InternalArtifactoryRequest req = InternalRequestFactory.createInternalRequestDisableRedirect(repoPath);
        InternalArtifactoryResponse res = new InternalArtifactoryResponse();
        try {
            DownloadService downloadService = ContextHelper.get().beanForType(DownloadService.class);
            downloadService.process(req, res);
        } catch (IOException e) {
            log.warn("Could not download remote maven metadata for repo '{}' and path '{}'", repoPath.getRepoKey(),
                    repoPath.getPath());
        }
    }

    @Override
    public void close() {
        // Closes the repo that was handed to the constructor.
        repo.close();
    }
}
