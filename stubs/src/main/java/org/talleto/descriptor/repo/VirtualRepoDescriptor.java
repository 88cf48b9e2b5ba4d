/* Stand-in for the host: a virtual repository descriptor. */
package org.talleto.descriptor.repo;

import java.util.ArrayList;
import java.util.List;

public class VirtualRepoDescriptor extends RepoDescriptor {
    private List<RepoDescriptor> repositories = new ArrayList<RepoDescriptor>();
    private P2Configuration p2;

    public List<RepoDescriptor> getRepositories() {
        return repositories;
    }

    public P2Configuration getP2() {
        return p2;
    }

    public void setP2(P2Configuration p2) {
        this.p2 = p2;
    }
}
