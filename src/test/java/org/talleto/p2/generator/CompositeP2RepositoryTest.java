/*
 * Builds composite metadata and artifacts documents for virtual p2 from its P2 URLs. The URLs are
 * a local folder holding content.xml, a remote folder serving both composite XML files, and a
 * remote folder with nothing served. A child is listed only where the matching index exists, and
 * its location is rewritten under BASE_URL/p2. Missing and forbidden answers are tracked
 * separately from the children found.
 */
package org.talleto.p2.generator;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talleto.host.ExampleHost;
import org.talleto.p2.P2TestSite;
import org.talleto.repo.virtual.VirtualRepo;

import static org.junit.Assert.*;

public class CompositeP2RepositoryTest {
    /**
     * Used only as the prefix of rewritten child locations; nothing is served there.
     */
    private static final String BASE_URL = "http://localhost:8081/talleto";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public P2TestSite site = new P2TestSite();

    private ExampleHost host;
    private VirtualRepo virtualRepo;

    @Before
    public void setUp() throws Exception {
        File content = new File(tmp.getRoot(), "libs/site/content.xml");
        FileUtils.writeStringToFile(content, "<repository/>", "UTF-8");
        // One minute older than the site's Last-Modified, so the expected timestamp LAST_MODIFIED
        // comes from the remote child, not the local file.
        content.setLastModified(P2TestSite.LAST_MODIFIED - 60000);
        site.add("/eclipse/releases/compositeContent.xml", "<repository/>");
        site.add("/eclipse/releases/compositeArtifacts.xml", "<repository/>");
        host = P2TestSite.host(tmp.getRoot(),
                "local.libs.dir=libs",
                "remote.eclipse.url=" + site.url("/eclipse"),
                "virtual.p2.repositories=libs,eclipse",
                "virtual.p2.p2Urls=local://libs/site," + site.url("/eclipse/releases") + "," + site.url("/eclipse/missing"));
        virtualRepo = host.repositoryService.virtualRepositoryByKey("p2");
    }

    @Test
    public void compositeCommandListsTheChildrenHoldingAnIndex() throws Exception {
        String out = host.run("composite", "p2", BASE_URL);

        // The output holds two XML documents; searching from index 1 finds the start of the
        // second.
        String metadata = out.substring(0, out.indexOf("<?xml", 1));
        assertTrue(metadata, metadata.contains("<?compositeMetadataRepository version='1.0.0'?>\n<repository name='p2'"));
        assertTrue(metadata, metadata.contains("value='" + P2TestSite.LAST_MODIFIED + "'"));
        // Two metadata children: the local folder through content.xml and the remote folder
        // through compositeContent.xml; /eclipse/missing is left out.
        assertTrue(metadata, metadata.contains("  <children size='2'>\n"
                + "    <child location='" + BASE_URL + "/p2/libs/site'/>\n"
                + "    <child location='" + BASE_URL + "/p2/eclipse/releases'/>\n  </children>"));
        String artifacts = out.substring(metadata.length());
        assertTrue(artifacts, artifacts.contains("<?compositeArtifactRepository version='1.0.0'?>"));
        // Only the remote folder has an artifacts index, so the artifacts document has one child.
        assertTrue(artifacts, artifacts.contains("  <children size='1'>\n"
                + "    <child location='" + BASE_URL + "/p2/eclipse/releases'/>\n  </children>"));
        assertFalse(out, out.contains("forbidden"));
    }

    @Test
    public void notFoundAndForbiddenChildren() throws Exception {
        CompositeMetadataRepository composite = new CompositeMetadataRepository(virtualRepo.getRepoPath(""));
        // Removing the first URL from the live configured list leaves the remote releases and
        // missing URLs; the second removal below leaves only missing.
        host.config.getVirtualRepositoriesMap().get("p2").getP2().getUrls().remove(0);
        // content.xml answers 403 while compositeContent.xml is still served.
        site.forbidden.add("/eclipse/releases/content.xml");
        composite.findReposContainingResource(virtualRepo, BASE_URL);
        // A forbidden answer is kept even when a later metadata name is found
        assertEquals("eclipse:releases/content.xml", composite.getForbidden().getRepoPath().toString());
        assertEquals(1, composite.localUrls.size());

        CompositeArtifactsRepository missing = new CompositeArtifactsRepository(virtualRepo.getRepoPath(""));
        host.config.getVirtualRepositoriesMap().get("p2").getP2().getUrls().remove(0);
        missing.findReposContainingResource(virtualRepo, BASE_URL);
        // With only the missing URL left, nothing is found, nothing was forbidden, and the
        // document lists zero children.
        assertTrue(missing.isEmpty());
        assertNull(missing.getForbidden());
        assertTrue(missing.toString().contains("<children size='0'>"));
    }
}
