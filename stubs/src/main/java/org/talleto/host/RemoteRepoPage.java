/* Stand-in for the host: the remote repository page, with its P2 section. */
package org.talleto.host;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.talleto.addon.AddonsManager;
import org.talleto.addon.p2.P2WebAddon;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;

public class RemoteRepoPage extends WebPage {
    @SpringBean
    private AddonsManager addonsManager;

    /**
     * The "key" parameter names the remote repository; the first one when absent.
     */
    public RemoteRepoPage(PageParameters parameters) {
        super(parameters);
        MutableCentralConfigDescriptor config = HostApplication.host().config;
        String key = parameters.get("key").toString(config.getRemoteRepositoriesMap().keySet().iterator().next());
        add(new FeedbackPanel("feedback"));
        Form form = new Form("form");
        add(form);
        addonsManager.addonByType(P2WebAddon.class)
                .createAndAddRemoteRepoConfigP2Section(form, config.getRemoteRepositoriesMap().get(key));
    }
}
