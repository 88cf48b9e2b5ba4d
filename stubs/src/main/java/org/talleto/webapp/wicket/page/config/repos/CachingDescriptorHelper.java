/* Stand-in for the host: what the repository pages edit before it is saved. */
package org.talleto.webapp.wicket.page.config.repos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.talleto.addon.p2.P2RepositoryModel;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;

public class CachingDescriptorHelper implements Serializable {
    private final MutableCentralConfigDescriptor modelMutableDescriptor;
    private List<P2RepositoryModel> p2RepositoryModels = new ArrayList<P2RepositoryModel>();

    public CachingDescriptorHelper(MutableCentralConfigDescriptor modelMutableDescriptor) {
        this.modelMutableDescriptor = modelMutableDescriptor;
    }

    public MutableCentralConfigDescriptor getModelMutableDescriptor() {
        return modelMutableDescriptor;
    }

    public List<P2RepositoryModel> getP2RepositoryModels() {
        return p2RepositoryModels;
    }

    public void setP2RepositoryModels(List<P2RepositoryModel> p2RepositoryModels) {
        this.p2RepositoryModels = p2RepositoryModels;
    }
}
