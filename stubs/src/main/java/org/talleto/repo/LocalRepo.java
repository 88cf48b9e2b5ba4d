/* Stand-in for the host: a local repository that serves the files of a folder. */
package org.talleto.repo;

import java.io.File;

import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.fs.RepoResource;
import org.talleto.request.InternalRequestContext;
import org.talleto.resource.FileResource;
import org.talleto.resource.UnfoundRepoResource;

public class LocalRepo extends Repo {
    private final File folder;

    public LocalRepo(LocalRepoDescriptor descriptor, File folder) {
        super(descriptor);
        this.folder = folder;
    }

    public File getFile(String path) {
        return new File(folder, path);
    }

    @Override
    public RepoResource getInfo(InternalRequestContext context) {
        RepoPath repoPath = context.getRepoPath();
        File file = getFile(repoPath.getPath());
        if (!file.isFile()) {
            return new UnfoundRepoResource(repoPath, "not found");
        }
        return new FileResource(repoPath, file.length(), file.lastModified());
    }
}
