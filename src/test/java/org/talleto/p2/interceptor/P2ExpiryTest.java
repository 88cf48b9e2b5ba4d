/*
 * Checks which cached paths count as P2 index files that may expire, through the expirable command
 * and through P2IndexChecker and P2MetadataCacheExpirable directly. Only index names count,
 * matched on the last path segment, and only for repository types the checks accept; a Generic
 * remote or cache is never expirable.
 */
package org.talleto.p2.interceptor;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talleto.descriptor.repo.LocalCacheRepoDescriptor;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.host.ExampleHost;
import org.talleto.p2.P2TestSite;
import org.talleto.repo.LocalCacheRepo;

import static org.junit.Assert.*;

public class P2ExpiryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void expirableCommandAnswersForP2IndexFilesOnly() throws Exception {
        ExampleHost host = P2TestSite.host(tmp.getRoot(),
                "remote.eclipse.url=http://localhost:1/eclipse",
                "remote.files.url=http://localhost:1/files",
                "remote.files.type=Generic");
        // A composite index deep in eclipse's tree expires, a plugin jar does not, and the Generic
        // files repository answers false even for content.xml.
        assertEquals("index checker: true\ncache expirable: true\n",
                host.run("expirable", "eclipse", "deep/folder/compositeArtifacts.jar"));
        assertEquals("index checker: false\ncache expirable: false\n",
                host.run("expirable", "eclipse", "deep/folder/plugin.jar"));
        assertEquals("index checker: false\ncache expirable: false\n", host.run("expirable", "files", "content.xml"));
    }

    @Test
    public void onlyMavenGroupTypesExpireIndexNames() {
        P2IndexChecker checker = new P2IndexChecker();
        for (String name : new String[]{"p2.index", "content.xml.xz", "site.xml", "artifacts.jar"}) {
            // Compressed and other index names also count for the Maven type.
            assertTrue(name, checker.isExpirable(RepoType.Maven, "r", "a/" + name));
        }
        // A null type, or an index name that is not the last path segment, does not expire; nor is
        // content.jar treated as locally generated.
        assertFalse(checker.isExpirable(null, "r", "content.jar"));
        assertFalse(checker.isExpirable(RepoType.P2, "r", "content.jar/other"));
        assertFalse(checker.isLocalGenerated(RepoType.P2, "r", "content.jar"));

        LocalCacheRepoDescriptor descriptor = new LocalCacheRepoDescriptor();
        descriptor.setType(RepoType.Generic);
        assertFalse(new P2MetadataCacheExpirable().isExpirable(new LocalCacheRepo(descriptor, new File("x")), "content.jar"));
    }
}
