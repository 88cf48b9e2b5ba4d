/*
 * Exercises P2AddonImpl's matching of a virtual repository's P2 URLs against configured
 * repositories, using an ExampleHost whose remote URLs point at a P2TestSite. The setUp
 * configuration defines local libs, remote eclipse under /eclipse, and remote mirror under /mirror
 * with a P2 original URL under /original. It also defines virtual p2 with libs and eclipse as
 * members and no P2 URLs. The verify helper replaces p2's URL list and runs verification, and
 * every call adds its warnings and errors to one shared status. The tests cover the command
 * output, URL parsing, generated keys, reading composite children, and problems that are reported
 * rather than thrown.
 */
package org.talleto.p2.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talleto.addon.p2.P2Repo;
import org.talleto.api.common.BasicStatusHolder;
import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.host.ExampleHost;
import org.talleto.p2.P2TestSite;
import org.talleto.repo.HttpRepo;

import static org.junit.Assert.*;
import static org.talleto.p2.P2TestSite.composite;

public class P2AddonImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public P2TestSite site = new P2TestSite();

    private ExampleHost host;
    /**
     * Shared by every verify call within a test, so message indexes accumulate, as errors.get(2)
     * in the last test relies on.
     */
    private BasicStatusHolder status = new BasicStatusHolder();

    @Before
    public void setUp() throws Exception {
        host = P2TestSite.host(tmp.getRoot(),
                "local.libs.dir=libs",
                "remote.eclipse.url=" + site.url("/eclipse"),
                "remote.mirror.url=" + site.url("/mirror"),
                "remote.mirror.p2OriginalUrl=" + site.url("/original"),
                "virtual.p2.repositories=libs,eclipse",
                "virtual.p2.p2Urls=");
    }

    /**
     * Each call overwrites the URL list on the configured p2 descriptor and passes a fresh map for
     * collected sub-URLs.
     */
    private List<P2Repo> verify(String... urls) {
        VirtualRepoDescriptor virtual = host.config.getVirtualRepositoriesMap().get("p2");
        virtual.getP2().setUrls(Lists.newArrayList(urls));
        return new P2AddonImpl().verifyRemoteRepositories(host.config, virtual, null, null,
                Maps.<String, List<String>>newHashMap(), status);
    }

    /**
     * Renders each repository as key=url separated by spaces; an empty list gives "".
     */
    private static String keys(List<P2Repo> repos) {
        StringBuilder keys = new StringBuilder();
        for (P2Repo repo : repos) {
            keys.append(repo.getRepoKey()).append('=').append(repo.getRepoUrl()).append(' ');
        }
        return keys.toString().trim();
    }

    @Test
    public void verifyCommandResolvesLocalConfiguredGeneratedAndCompositeChildren() throws Exception {
        String port = site.url("").replaceAll(".*:", "");
        // The jar lies under eclipse's URL; its children are one path that eclipse also covers and
        // one localhost URL no repository covers.
        site.addJar("/eclipse/releases/compositeContent.jar",
                composite(site.url("/eclipse/releases/a"), site.localhostUrl("/b")));
        // Served as plain XML on the localhost name; its single child lies under mirror's P2
        // original URL.
        site.add("/other/compositeContent.xml", composite(site.url("/original/c")));
        host.config.getVirtualRepositoriesMap().get("p2").getP2().setUrls(Lists.newArrayList(
                "local://libs/sub", site.url("/eclipse/releases"), site.localhostUrl("/other")));

        String out = host.run("verify", "p2");

        // Each repository appears once even though eclipse is reached both directly and through
        // child a, and both localhost URLs share one generated key; mirror is found only through
        // the grandchild under /original.
        assertEquals("libs sub [configured]\n"
                + "eclipse " + site.url("/eclipse") + " [configured]\n"
                + "localhost-" + port + " http://localhost:" + port
                + " [new P2: P2 Generated remote repo for http://localhost:" + port + "]\n"
                + "mirror " + site.url("/mirror") + " [configured]\n", out);
        // The configured remote repository fetched the jar through the download service into its cache
        HttpRepo eclipse = (HttpRepo) host.repositoryService.remoteRepositoryByKey("eclipse");
        assertTrue(eclipse.getLocalCacheRepo().getFile("releases/compositeContent.jar").isFile());
    }

    @Test
    public void urlMatchesOnlyUnderTheSameRootAndPrefix() throws Exception {
        // The trailing slash is trimmed for cleanUrl, and the key joins host and port with a dash.
        P2AddonImpl.P2Url url = new P2AddonImpl.P2Url("http://host:8080/a/b/", status);
        assertEquals("host-8080", url.repoKey);
        assertEquals("http://host:8080/a/b", url.cleanUrl);
        assertTrue(url.startsWith("http://host:8080/a"));
        assertFalse(url.startsWith("http://host:8080/c"));
        assertFalse(url.startsWith("http://host:9090"));
        // A different scheme does not match, even with the same host, port and path.
        assertFalse(url.startsWith("https://host:8080"));
        // The default port 443 is left out of both the key and the root URL.
        P2AddonImpl.P2Url defaultPort = new P2AddonImpl.P2Url("https://host:443/x", status);
        assertEquals("host", defaultPort.repoKey);
        assertEquals("https://host", defaultPort.rootUrl);

        // A configured repository matches on its URL with trailing slashes trimmed, or on its P2 original URL
        host.config.getRemoteRepositoriesMap().get("eclipse").setUrl(site.url("/eclipse/"));
        // The reported URL is the configured one with its slash, and /original/y resolves to
        // mirror, not to a generated repository.
        assertEquals("eclipse=" + site.url("/eclipse/") + " mirror=" + site.url("/mirror"),
                keys(verify(site.url("/eclipse/x"), site.url("/original/y"))));
    }

    @Test
    public void generatedKeysSkipTakenOnesAndRunOut() throws Exception {
        String key = "localhost-" + site.url("").replaceAll(".*:", "");
        // With both the plain key and its -P2 form taken as local keys, the expected generated key
        // is the -1 form.
        host.config.getLocalRepositoriesMap().put(key, new LocalRepoDescriptor());
        host.config.getLocalRepositoriesMap().put(key + "-P2", new LocalRepoDescriptor());
        assertEquals(key + "-1=" + site.localhostUrl(""), keys(verify(site.localhostUrl("/x"))));

        // Taking -1 through -10 as well leaves no candidate, so verification yields an empty list
        // and an error.
        for (int i = 1; i <= 10; i++) {
            host.config.getLocalRepositoriesMap().put(key + "-" + i, new LocalRepoDescriptor());
        }
        assertEquals("", keys(verify(site.localhostUrl("/x"))));
        assertEquals("Could not find available key for host name " + site.localhostUrl("/x"),
                status.getErrors().get(0).getMessage());
    }

    @Test
    public void compositeChildrenAreReadThroughBothClientsRecursively() throws Exception {
        // Collects children per composite, keyed by repository key and path, e.g. "eclipse/top".
        Map<String, List<String>> subUrls = Maps.newHashMap();
        // Remote client: a configured repository reads compositeContent.jar from its cache
        site.addJar("/eclipse/top/compositeContent.jar", composite(site.url("/eclipse/child"), "../sibling", "relative"));
        // This child is itself a composite, so its grandchild is reached through recursion.
        site.add("/eclipse/child/compositeContent.xml", composite(site.url("/eclipse/grandchild")));
        // A key that names a configured remote repository yields the remote client, which fetches
        // through that repository.
        P2Client remote = P2ClientCreator.create("eclipse", site.url("/eclipse"));
        assertTrue(remote instanceof P2RemoteClient);
        List<P2AddonImpl.P2Url> children = new P2CompositeAnalyzer(remote,
                new P2AddonImpl.P2Url(site.url("/eclipse/top"), status), status).getSubUrls(subUrls);
        // Relative locations, with or without "..", are resolved inside the composite's folder
        assertEquals(Lists.newArrayList(site.url("/eclipse/child"), site.url("/eclipse/grandchild"),
                site.url("/eclipse/sibling"), site.url("/eclipse/top/relative")), sorted(children));
        // The entry for the top composite holds all 4 URLs, the grandchild included.
        assertEquals(4, subUrls.get("eclipse/top").size());

        // Local client: an unknown repository reads compositeContent.xml over its own HTTP client
        site.add("/other/compositeContent.xml", composite(site.url("/x")));
        // A key absent from the configuration yields the local client, which requests the URL
        // itself.
        P2Client local = P2ClientCreator.create("generated", site.url(""));
        assertTrue(local instanceof P2LocalClient);
        assertEquals(Lists.newArrayList(site.url("/x")), sorted(new P2CompositeAnalyzer(local,
                new P2AddonImpl.P2Url(site.url("/other"), status), status).getSubUrls(subUrls)));
        local.close();

        // Nothing served: no children
        assertTrue(new P2CompositeAnalyzer(P2ClientCreator.create("generated", site.url("")),
                new P2AddonImpl.P2Url(site.url("/none"), status), status).getSubUrls(subUrls).isEmpty());
    }

    /**
     * Sorts the original URLs so the assertions do not depend on traversal order.
     */
    private static List<String> sorted(List<P2AddonImpl.P2Url> urls) {
        List<String> strings = Lists.newArrayList();
        for (P2AddonImpl.P2Url url : urls) {
            strings.add(url.originalUrl);
        }
        Collections.sort(strings);
        return strings;
    }

    @Test
    public void badUrlsAndMissingConfigurationAreReportedNotThrown() throws Exception {
        // Four unusable URLs: the result still holds two entries, and each problem lands in the
        // status as a warning or an error.
        List<P2Repo> repos = verify("ftp://" + "localhost/a", "file:/tmp/site", "no-protocol", "local://unknown/x");
        // A protocol that is not supported is forced to http
        assertEquals("localhost=http://localhost =http://", keys(repos));
        assertTrue(status.getWarnings().get(0).getMessage().startsWith("Protocol for url='ftp://localhost/a' is not supported"));
        assertTrue(status.getErrors().get(0).getMessage().startsWith("Protocol for url='file:/tmp/site' is not supported"));
        assertEquals("Could not analyze URL host and P2 validity for url='no-protocol'",
                status.getErrors().get(1).getMessage());

        // A virtual repository with no P2 settings yields an empty list plus a third error, not an
        // exception.
        VirtualRepoDescriptor noP2 = new VirtualRepoDescriptor();
        noP2.setKey("plain");
        assertTrue(new P2AddonImpl().verifyRemoteRepositories(host.config, noP2, null, null,
                Maps.<String, List<String>>newHashMap(), status).isEmpty());
        assertEquals("Virtual repo plain does not exists or does not have P2 configured!",
                status.getErrors().get(2).getMessage());
    }
}
