/* Stand-in for the host: the web application of the example host, with its two repository pages. */
package org.talleto.host;

import org.apache.wicket.Page;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;
import org.springframework.context.support.GenericApplicationContext;
import org.talleto.addon.AddonsManager;
import org.talleto.addon.p2.P2WebAddon;
import org.talleto.api.repo.RepositoryService;
import org.talleto.p2.common.P2WebAddonImpl;

public class HostApplication extends WebApplication {
    private final ExampleHost host;

    public HostApplication(ExampleHost host) {
        this.host = host;
        host.context.addBean(P2WebAddon.class, new P2WebAddonImpl());
    }

    public static ExampleHost host() {
        return ((HostApplication) get()).host;
    }

    @Override
    public Class<? extends Page> getHomePage() {
        return VirtualRepoPage.class;
    }

    /**
     * The @SpringBean fields are filled from a Spring context holding the stand-in's beans.
     */
    @Override
    protected void init() {
        super.init();
        GenericApplicationContext springContext = new GenericApplicationContext();
        springContext.getBeanFactory().registerSingleton("repositoryService",
                host.context.beanForType(RepositoryService.class));
        springContext.getBeanFactory().registerSingleton("addonsManager", host.context.beanForType(AddonsManager.class));
        springContext.refresh();
        getComponentInstantiationListeners().add(new SpringComponentInjector(this, springContext));
        mountPage("virtual", VirtualRepoPage.class);
        mountPage("remote", RemoteRepoPage.class);
    }
}
