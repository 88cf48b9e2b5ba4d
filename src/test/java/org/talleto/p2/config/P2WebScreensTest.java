/*
 * Drives the host's Wicket pages with WicketTester against an ExampleHost whose configuration
 * includes a remote files repository with a P2 original URL and virtual p2 with two starting P2
 * URLs. On the virtual repository page, the test adds remote URLs and local repositories and
 * triggers their validation messages. It also edits a key to create, deletes a row and toggles the
 * P2 checkbox, checking each effect on the live p2 descriptor. On the remote repository page, it
 * reads the original URL label and the P2 support flag. A new tester is built per test and
 * destroyed afterwards.
 */
package org.talleto.p2.config;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.host.ExampleHost;
import org.talleto.host.HostApplication;
import org.talleto.host.RemoteRepoPage;
import org.talleto.host.VirtualRepoPage;
import org.talleto.p2.P2TestSite;

import static org.junit.Assert.*;

public class P2WebScreensTest {
    /**
     * Component paths: REMOTE and LOCAL are prefixes inside the form for the two bordered sections
     * of the P2 tab.
     */
    private static final String FORM = "tabs:panel:form";
    private static final String REMOTE = "p2RemoteReposBorder:p2RemoteReposBorder_body:";
    private static final String LOCAL = "p2LocalReposBorder:p2LocalReposBorder_body:";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public P2TestSite site = new P2TestSite();

    private ExampleHost host;
    private WicketTester tester;

    @Before
    public void setUp() throws Exception {
        host = P2TestSite.host(tmp.getRoot(),
                "local.libs.dir=libs",
                "remote.eclipse.url=" + site.url("/eclipse"),
                "remote.files.url=" + site.url("/files"),
                "remote.files.type=Generic",
                "remote.files.p2OriginalUrl=" + site.url("/original"),
                "virtual.p2.repositories=libs,eclipse",
                "virtual.p2.p2Urls=" + site.url("/eclipse/releases") + ",local://libs");
        // The pages edit the host's own descriptors, so the assertions read changes straight from
        // host.config.
        tester = new WicketTester(new HostApplication(host));
    }

    @After
    public void tearDown() {
        tester.destroy();
    }

    /**
     * Takes field paths and values in pairs; an odd count fails at fieldValues[i + 1].
     */
    private List<Serializable> submit(String link, String... fieldValues) {
        FormTester form = tester.newFormTester(FORM);
        for (int i = 0; i < fieldValues.length; i += 2) {
            form.setValue(fieldValues[i], fieldValues[i + 1]);
        }
        // The Ajax click on the link submits the values set above, and the error messages it
        // produces are returned.
        tester.executeAjaxEvent(FORM + ":" + link, "onclick");
        return tester.getMessages(FeedbackMessage.ERROR);
    }

    @Test
    public void virtualRepositoryTabEditsTheP2Urls() {
        VirtualRepoDescriptor virtual = host.config.getVirtualRepositoriesMap().get("p2");
        tester.startPage(VirtualRepoPage.class);
        tester.assertNoErrorMessage();
        // The local URL from the configuration is listed when the page first renders.
        tester.assertContains("local://libs");

        // Remote URLs: empty, already listed, not a URI, then a new one to create
        assertEquals("[P2 repository URL cannot be empty]", submit(REMOTE + "addP2Url", REMOTE + "url", "").toString());
        assertEquals("[URL already exists in the list]",
                submit(REMOTE + "addP2Url", REMOTE + "url", site.url("/eclipse/releases")).toString());
        assertEquals("['not a uri' is not a valid URI]", submit(REMOTE + "addP2Url", REMOTE + "url", "not a uri").toString());
        // A URL on the localhost name matches no repository, so it is stored and its row shows a
        // generated key and a Create action.
        assertTrue(submit(REMOTE + "addP2Url", REMOTE + "url", site.localhostUrl("/new")).isEmpty());
        assertTrue(virtual.getP2().getUrls().contains(site.localhostUrl("/new")));
        String newKey = "localhost-" + site.url("").replaceAll(".*:", "");
        tester.assertContains("value=\"" + newKey + "\"");
        tester.assertContains(">Create<");

        // Local repositories: unknown key, then with a path prefix
        assertEquals("[Local repository key doesn't exist]",
                submit(LOCAL + "addP2LocalRepo", LOCAL + "localRepoComboBox", "nope").toString());
        assertTrue(submit(LOCAL + "addP2LocalRepo", LOCAL + "localRepoComboBox", "libs",
                LOCAL + "localRepoPathPrefix", "sub").isEmpty());
        assertTrue(virtual.getP2().getUrls().contains("local://libs/sub"));

        // Typing an existing key for a repository to create
        String keyField = firstEnabled("textField");
        tester.newFormTester(FORM).setValue(keyField, "eclipse");
        // The key is checked on each keyup, so a key that is already configured fails at once.
        tester.executeAjaxEvent(FORM + ":" + keyField, "onkeyup");
        assertEquals("[Repository with key 'eclipse' already exist]", tester.getMessages(FeedbackMessage.ERROR).toString());

        // Deleting a URL from its row's action
        int urls = virtual.getP2().getUrls().size();
        // The first enabled link in the form is a URL row's action, and clicking it removes one
        // URL.
        tester.executeAjaxEvent(FORM + ":" + firstEnabled("link"), "onclick");
        assertEquals(urls - 1, virtual.getP2().getUrls().size());

        // The P2 checkbox switches the type and the fields
        submit("enabled", "enabled", "false");
        assertEquals(RepoType.Generic, virtual.getType());
        tester.assertDisabled(FORM + ":" + REMOTE + "url");
        submit("enabled", "enabled", "true");
        assertEquals(RepoType.P2, virtual.getType());
        tester.assertEnabled(FORM + ":" + REMOTE + "url");
    }

    /**
     * The form-relative path of the first enabled component with the id: a key field of a
     * repository to create, or a URL row's action link.
     */
    private String firstEnabled(final String id) {
        // A mutable holder lets the anonymous visitor hand back the path; it stays "" if nothing
        // matches.
        final StringBuilder path = new StringBuilder();
        ((MarkupContainer) tester.getComponentFromLastRenderedPage(FORM)).visitChildren(new IVisitor<Component, Void>() {
            public void component(Component field, IVisit<Void> visit) {
                if (id.equals(field.getId()) && field.isEnabled()) {
                    // Strips FORM and the colon after it to make the path form-relative, then
                    // stops the visit at the first match.
                    path.append(field.getPageRelativePath().substring(FORM.length() + 1));
                    visit.stop();
                }
            }
        });
        return path.toString();
    }

    @Test
    public void remoteRepositorySectionShowsTheP2OriginalUrlAndSupport() {
        // files is of Generic type, so P2 support shows false, while eclipse shows true; the label
        // shows the configured P2 original URL.
        tester.startPage(RemoteRepoPage.class, new PageParameters().add("key", "files"));
        tester.assertLabel("form:p2Border:p2OriginalUrl:value", site.url("/original"));
        assertEquals(false, tester.getComponentFromLastRenderedPage("form:p2Border:p2Support").getDefaultModelObject());
        tester.startPage(RemoteRepoPage.class, new PageParameters().add("key", "eclipse"));
        assertEquals(true, tester.getComponentFromLastRenderedPage("form:p2Border:p2Support").getDefaultModelObject());
    }
}
