/* Stand-in for the host: the virtual repository page, with its P2 tab. */
package org.talleto.host;

import java.util.Collections;

import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.extensions.markup.html.tabs.TabbedPanel;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.talleto.addon.AddonsManager;
import org.talleto.addon.p2.P2WebAddon;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.webapp.wicket.page.config.repos.CachingDescriptorHelper;

public class VirtualRepoPage extends WebPage {
    @SpringBean
    private AddonsManager addonsManager;

    /**
     * The "key" parameter names the virtual repository; the first one when absent.
     */
    public VirtualRepoPage(PageParameters parameters) {
        super(parameters);
        MutableCentralConfigDescriptor config = HostApplication.host().config;
        String key = parameters.get("key").toString(config.getVirtualRepositoriesMap().keySet().iterator().next());
        VirtualRepoDescriptor descriptor = config.getVirtualRepositoriesMap().get(key);
        add(new FeedbackPanel("feedback").setOutputMarkupId(true));
        ITab p2Tab = addonsManager.addonByType(P2WebAddon.class)
                .getVirtualRepoConfigurationTab("P2", descriptor, new CachingDescriptorHelper(config));
        add(new TabbedPanel("tabs", Collections.singletonList(p2Tab)));
    }
}
