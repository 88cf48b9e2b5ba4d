/* Stand-in for the host: the same repo path factory, seen from inside the host. */
package org.talleto.repo;

public class InternalRepoPathFactory extends RepoPathFactory {
}
