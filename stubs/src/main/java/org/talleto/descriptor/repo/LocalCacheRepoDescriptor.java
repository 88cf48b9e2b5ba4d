/* Stand-in for the host: the descriptor of a remote repository's cache. */
package org.talleto.descriptor.repo;

public class LocalCacheRepoDescriptor extends LocalRepoDescriptor {
}
