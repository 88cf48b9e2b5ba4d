/*
 * Checks how P2WebAddonImpl.verifyRemoteRepositories turns a virtual repository's P2 URLs into
 * P2Repository entries, each flagged as already included, selected, modified or to create. The
 * configuration has local libs, a P2-capable remote eclipse, a remote files of Generic type, and
 * virtual p2 with libs and eclipse as members. The verify helper sets the URLs and passes an
 * optional current list, which replaces the computed entries when it is given. Problems go to a
 * status holder shared within each test.
 */
package org.talleto.p2.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talleto.addon.p2.P2Repository;
import org.talleto.api.common.BasicStatusHolder;
import org.talleto.descriptor.repo.HttpRepoDescriptor;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.host.ExampleHost;
import org.talleto.p2.P2TestSite;

import static org.junit.Assert.*;

public class P2WebAddonImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public P2TestSite site = new P2TestSite();

    private ExampleHost host;
    private BasicStatusHolder status = new BasicStatusHolder();

    @Before
    public void setUp() throws Exception {
        host = P2TestSite.host(tmp.getRoot(),
                "local.libs.dir=libs",
                "remote.eclipse.url=" + site.url("/eclipse"),
                "remote.files.url=" + site.url("/files"),
                "remote.files.type=Generic",
                "virtual.p2.repositories=libs,eclipse",
                "virtual.p2.p2Urls=");
    }

    /**
     * currentList null makes verification build the entries from the URLs; a list given here is
     * used as it is.
     */
    private List<P2Repository> verify(List<P2Repository> currentList, String... urls) {
        VirtualRepoDescriptor virtual = host.config.getVirtualRepositoriesMap().get("p2");
        virtual.getP2().setUrls(Lists.newArrayList(urls));
        return new P2WebAddonImpl().verifyRemoteRepositories(host.config, virtual, currentList,
                Maps.<String, List<String>>newHashMap(), status);
    }

    /**
     * Renders the key followed by the name of each flag that is set, in a fixed order.
     */
    private static String flags(P2Repository repo) {
        return repo.getRepoKey() + (repo.isAlreadyIncluded() ? " included" : "") + (repo.isSelected() ? " selected" : "")
                + (repo.isModified() ? " modified" : "") + (repo.isToCreate() ? " create" : "");
    }

    @Test
    public void entriesAreFlaggedIncludedModifiedOrToCreate() {
        String newKey = "localhost-" + site.url("").replaceAll(".*:", "");
        List<P2Repository> repos = verify(null, "local://libs", site.url("/eclipse/a"), site.url("/files/b"),
                site.localhostUrl("/c"));
        List<String> flags = Lists.newArrayList();
        for (P2Repository repo : repos) {
            flags.add(flags(repo));
        }
        // libs and eclipse are already members of p2; files is flagged modified with a warning
        // because its Generic type lacks P2 support; the localhost URL matches nothing, so a
        // repository is to be created.
        assertEquals(Lists.newArrayList("libs included", "eclipse included selected", "files selected modified",
                newKey + " create"), flags);
        assertEquals("Remote repository files is a valid repository for " + site.url("/files/b")
                + " but is not declared to support P2!", status.getWarnings().get(0).getMessage());
        assertTrue(status.getErrors().isEmpty());

        // The previous list is taken as it is: the generated entry keeps its edited key and selection
        repos.get(3).setRepoKey("renamed");
        repos.get(3).setSelected(true);
        List<P2Repository> again = verify(repos, site.localhostUrl("/c"));
        assertEquals("renamed selected create", flags(again.get(0)));
    }

    @Test
    public void anEntryMissingFromTheConfigurationMustBeToCreate() {
        HttpRepoDescriptor unknown = new HttpRepoDescriptor();
        unknown.setKey("unknown");
        unknown.setUrl(site.localhostUrl(""));
        // An entry whose key is missing from the configuration, built without the create flag,
        // must be rejected with an error.
        P2Repository notToCreate = new P2Repository(unknown, "unknown", unknown.getUrl(), false, true, false, false);
        verify(Lists.newArrayList(notToCreate), site.localhostUrl("/c"));
        assertEquals("Remote repository unknown does not exists and should be set to be created!",
                status.getErrors().get(0).getMessage());
    }
}
