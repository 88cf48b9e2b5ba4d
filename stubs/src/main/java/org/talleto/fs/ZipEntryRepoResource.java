/* Stand-in for the host: a resource that is an entry inside a zip file. */
package org.talleto.fs;

public interface ZipEntryRepoResource extends RepoResource {
    String getEntryPath();
}
