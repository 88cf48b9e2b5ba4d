/* Stand-in for the host: a local repository descriptor. */
package org.talleto.descriptor.repo;

public class LocalRepoDescriptor extends RepoDescriptor {
}
