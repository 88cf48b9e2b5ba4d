/* Stand-in for the host: the configured repositories, and downloads into the remote caches. */
package org.talleto.repo.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.talleto.api.request.DownloadService;
import org.talleto.api.request.InternalArtifactoryRequest;
import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.repo.HttpRepo;
import org.talleto.repo.LocalRepo;
import org.talleto.repo.RemoteRepo;
import org.talleto.repo.Repo;
import org.talleto.repo.RepoPath;
import org.talleto.repo.virtual.VirtualRepo;
import org.talleto.request.InternalArtifactoryResponse;
import org.talleto.resource.ResourceStreamHandle;

public class InternalRepositoryServiceImpl implements InternalRepositoryService, DownloadService {
    private final Map<String, Repo> repositories = new LinkedHashMap<String, Repo>();

    public void addRepository(Repo repo) {
        repositories.put(repo.getKey(), repo);
    }

    public Repo repositoryByKey(String key) {
        return repositories.get(key);
    }

    public RemoteRepo remoteRepositoryByKey(String key) {
        Repo repo = repositories.get(key);
        return repo instanceof RemoteRepo ? (RemoteRepo) repo : null;
    }

    public VirtualRepo virtualRepositoryByKey(String key) {
        Repo repo = repositories.get(key);
        return repo instanceof VirtualRepo ? (VirtualRepo) repo : null;
    }

    public List<LocalRepoDescriptor> getLocalRepoDescriptors() {
        List<LocalRepoDescriptor> descriptors = new ArrayList<LocalRepoDescriptor>();
        for (Repo repo : repositories.values()) {
            if (repo instanceof LocalRepo) {
                descriptors.add((LocalRepoDescriptor) repo.getDescriptor());
            }
        }
        return descriptors;
    }

    public LocalRepoDescriptor localRepoDescriptorByKey(String key) {
        Repo repo = repositories.get(key);
        return repo instanceof LocalRepo ? (LocalRepoDescriptor) repo.getDescriptor() : null;
    }

    public List<String> getAllRepoKeys() {
        return new ArrayList<String>(repositories.keySet());
    }

    /**
     * Reads a file that a remote repository has cached.
     */
    public ResourceStreamHandle getResourceStreamHandle(RepoPath repoPath) throws IOException {
        Repo repo = repositories.get(repoPath.getRepoKey());
        if (!(repo instanceof HttpRepo)) {
            throw new FileNotFoundException("No remote repository for " + repoPath);
        }
        final File file = ((HttpRepo) repo).getLocalCacheRepo().getFile(repoPath.getPath());
        final InputStream in = new FileInputStream(file);
        return new ResourceStreamHandle() {
            public InputStream getInputStream() {
                return in;
            }

            public long getSize() {
                return file.length();
            }

            public void close() {
                IOUtils.closeQuietly(in);
            }
        };
    }

    /**
     * Downloads the requested path of a remote repository into its cache.
     */
    public void process(InternalArtifactoryRequest request, InternalArtifactoryResponse response) throws IOException {
        RemoteRepo repo = remoteRepositoryByKey(request.getRepoPath().getRepoKey());
        if (!(repo instanceof HttpRepo)) {
            response.setStatus(404);
            return;
        }
        response.setStatus(((HttpRepo) repo).download(request.getRepoPath()));
    }
}
