/* Stand-in for the host: the P2 web add-on's interface. */
package org.talleto.addon.p2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.wicket.extensions.markup.html.tabs.AbstractTab;
import org.apache.wicket.markup.html.form.Form;
import org.talleto.common.MutableStatusHolder;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;
import org.talleto.descriptor.repo.RemoteRepoDescriptor;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.webapp.wicket.page.config.repos.CachingDescriptorHelper;

/**
 * Serializable, as the tabs and sections it gives live in the host's pages.
 */
public interface P2WebAddon extends Serializable {
    boolean isDefault();

    AbstractTab getVirtualRepoConfigurationTab(String tabTitle, VirtualRepoDescriptor descriptor,
            CachingDescriptorHelper cachingDescriptorHelper);

    List<P2Repository> verifyRemoteRepositories(MutableCentralConfigDescriptor currentDescriptor,
            VirtualRepoDescriptor virtualRepo, List<P2Repository> currentList,
            Map<String, List<String>> subCompositeUrls, MutableStatusHolder statusHolder);

    void createAndAddRemoteRepoConfigP2Section(Form form, RemoteRepoDescriptor descriptor);
}
