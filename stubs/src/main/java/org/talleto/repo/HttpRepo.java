/* Stand-in for the host: a remote repository that fetches over HTTP into its cache. */
package org.talleto.repo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.jfrog.client.util.PathUtils;
import org.talleto.descriptor.repo.HttpRepoDescriptor;
import org.talleto.descriptor.repo.LocalCacheRepoDescriptor;
import org.talleto.fs.RepoResource;
import org.talleto.repo.service.InternalRepositoryService;
import org.talleto.request.InternalRequestContext;
import org.talleto.resource.FileResource;
import org.talleto.resource.UnfoundRepoResource;
import org.talleto.util.HttpClientConfigurator;
import org.talleto.util.HttpUtils;

public class HttpRepo extends RemoteRepo {
    private final InternalRepositoryService repositoryService;
    private final LocalCacheRepo localCacheRepo;

    public HttpRepo(HttpRepoDescriptor descriptor, File cacheFolder, InternalRepositoryService repositoryService) {
        super(descriptor);
        this.repositoryService = repositoryService;
        LocalCacheRepoDescriptor cacheDescriptor = new LocalCacheRepoDescriptor();
        cacheDescriptor.setKey(descriptor.getKey() + "-cache");
        cacheDescriptor.setType(descriptor.getType());
        localCacheRepo = new LocalCacheRepo(cacheDescriptor, cacheFolder);
    }

    public InternalRepositoryService getRepositoryService() {
        return repositoryService;
    }

    public LocalCacheRepo getLocalCacheRepo() {
        return localCacheRepo;
    }

    /**
     * Asks the remote server for the path: found with its size and last-modified time, forbidden
     * on HTTP 403, else not found.
     */
    @Override
    public RepoResource getInfo(InternalRequestContext context) {
        RepoPath repoPath = context.getRepoPath();
        try (CloseableHttpClient client = createClient();
             CloseableHttpResponse response = client.execute(new HttpGet(remoteUrl(repoPath.getPath())))) {
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                return new UnfoundRepoResource(repoPath, response.getStatusLine().getReasonPhrase(), status);
            }
            Header lastModifiedHeader = response.getFirstHeader("Last-Modified");
            Date lastModified = lastModifiedHeader != null ? DateUtils.parseDate(lastModifiedHeader.getValue()) : null;
            return new FileResource(repoPath, response.getEntity().getContentLength(),
                    lastModified != null ? lastModified.getTime() : 0);
        } catch (IOException e) {
            return new UnfoundRepoResource(repoPath, e.getMessage());
        }
    }

    /**
     * Fetches the path into the cache; returns the HTTP status.
     */
    public int download(RepoPath repoPath) throws IOException {
        try (CloseableHttpClient client = createClient();
             CloseableHttpResponse response = client.execute(new HttpGet(remoteUrl(repoPath.getPath())))) {
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                try (InputStream body = HttpUtils.getResponseBody(response)) {
                    FileUtils.copyInputStreamToFile(body, localCacheRepo.getFile(repoPath.getPath()));
                }
            }
            return status;
        }
    }

    /**
     * A client is built for each call, so nothing stays open between calls.
     */
    public void close() {
    }

    private String remoteUrl(String path) {
        return PathUtils.trimTrailingSlashes(getUrl()) + "/" + path;
    }

    private CloseableHttpClient createClient() {
        int timeout = ((HttpRepoDescriptor) getDescriptor()).getSocketTimeoutMillis();
        return new HttpClientConfigurator().socketTimeout(timeout).connectionTimeout(timeout).retry(0, false).build();
    }
}
