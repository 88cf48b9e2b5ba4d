/*
 * Extends the web UI's P2 addon with a configuration tab for virtual repositories, a P2 section
 * for the remote repository form, and an analysis that turns a virtual repository's P2 URLs into
 * suggested P2Repository entries. verifyRemoteRepositories builds a RemoteReposAnalyzer, whose
 * init splits the URLs into local repositories, added at once, and remote P2Url values to analyze,
 * and collects the HTTP repositories the virtual repo aggregates. Each remote URL is matched
 * against existing entries and configured remote repositories, or gets a generated remote
 * repository with a free key. A second pass adds the sub-URLs of composite P2 repositories the
 * same way. Problems go to the MutableStatusHolder, so the caller gets a partial list rather than
 * an exception.
 */
package org.talleto.p2.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.extensions.markup.html.tabs.AbstractTab;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.talleto.addon.p2.P2Repository;
import org.talleto.addon.p2.P2WebAddon;
import org.talleto.common.MutableStatusHolder;
import org.talleto.common.wicket.behavior.border.TitledBorderBehavior;
import org.talleto.common.wicket.component.LabeledValue;
import org.talleto.common.wicket.component.checkbox.styled.StyledCheckbox;
import org.talleto.descriptor.config.CentralConfigDescriptor;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;
import org.talleto.descriptor.repo.ChecksumPolicyType;
import org.talleto.descriptor.repo.HttpRepoDescriptor;
import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.descriptor.repo.RemoteRepoDescriptor;
import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.p2.common.P2AddonImpl.P2Url;
import org.talleto.p2.config.P2VirtualRepoConfigPanel;
import org.talleto.repo.RepoPath;
import org.talleto.repo.RepoPathFactory;
import org.talleto.spring.InternalContextHelper;
import org.talleto.util.PathUtils;
import org.talleto.util.RepoLayoutUtils;
import org.talleto.webapp.wicket.page.config.SchemaHelpBubble;
import org.talleto.webapp.wicket.page.config.repos.CachingDescriptorHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P2WebAddonImpl implements P2WebAddon {

    /**
     * Passed to every statusHolder call, so each reported problem is also written to this class's
     * log.
     */
    private static final Logger log = LoggerFactory.getLogger(P2WebAddonImpl.class);

    /**
     * The returned tab builds its panel only when getPanel is called, from the descriptor and
     * helper captured here; each call makes a new panel.
     */
    public AbstractTab getVirtualRepoConfigurationTab(final String tabTitle,
            final VirtualRepoDescriptor descriptor,
            final CachingDescriptorHelper cachingDescriptorHelper) {
        return new AbstractTab(Model.of(tabTitle)) {
            @Override
            public Panel getPanel(String panelId) {
                return new P2VirtualRepoConfigPanel(panelId, descriptor, cachingDescriptorHelper);
            }
        };
    }

    /**
     * This implementation reports false here.
     */
    public boolean isDefault() {
        return false;
    }

    @Override
    public List<P2Repository> verifyRemoteRepositories(MutableCentralConfigDescriptor currentDescriptor,
            VirtualRepoDescriptor virtualRepo, List<P2Repository> currentList,
            Map<String, List<String>> subCompositeUrls, MutableStatusHolder statusHolder) {

        RemoteReposAnalyzer remoteRepoAnalyzer = new RemoteReposAnalyzer(currentDescriptor, virtualRepo, currentList,
                statusHolder);
        // Both early returns in init come before anything is added, so the list returned here is
        // always empty.
        if (!remoteRepoAnalyzer.init()) {
            //Nothing to do - just return the result
            return remoteRepoAnalyzer.result;
        }

        //Iterate over P2 server URLs, for all matching repos add them to the result list
        Collection<RemoteRepoDescriptor> remoteRepositories = currentDescriptor.getRemoteRepositoriesMap().values();
        for (P2Url url : remoteRepoAnalyzer.toAnalyze) {
            if (!verifyIfRemoteRepoAlreadyAdded(remoteRepoAnalyzer, remoteRepositories, url)) {
                //No matching repo found, create a suggestion properly named remote repo
                remoteRepoAnalyzer.createNewRemoteRepo(url);
            }
        }

        // scan the repository for any composite P2 repositories and sub repositories to analyze
        for (P2Url url : remoteRepoAnalyzer.toAnalyze) {
            // Finds the first result entry whose slash-trimmed URL prefixes this P2 URL; that
            // repository's key and URL become the client used to read the composite metadata.
            for (P2Repository p2Repository : remoteRepoAnalyzer.result) {
                String remoteUrl = PathUtils.trimTrailingSlashes(p2Repository.getRepoUrl());
                if (url.startsWith(remoteUrl)) {
                    P2Client p2Client = P2ClientCreator
                            .create(p2Repository.getRepoKey(), p2Repository.getRepoUrl());
                    // subCompositeUrls is handed straight to the composite analyzer, which uses it
                    // when listing the sub-URLs.
                    List<P2Url> subUrls = new P2CompositeAnalyzer(p2Client, url, statusHolder)
                            .getSubUrls(subCompositeUrls);
                    for (P2Url subUrl : subUrls) {
                        // Sub-URLs go through the same match-or-create step as the top-level URLs,
                        // so an existing repository is reused before a new one is generated.
                        if (!verifyIfRemoteRepoAlreadyAdded(remoteRepoAnalyzer, remoteRepositories, subUrl)) {
                            remoteRepoAnalyzer.createNewRemoteRepo(subUrl);
                        }
                    }
                    // The inner steps may have grown result; leaving the for-each here keeps it
                    // from calling next() on a modified ArrayList, which would throw
                    // ConcurrentModificationException, and uses only the first matching
                    // repository.
                    break;
                }
            }
        }

        return remoteRepoAnalyzer.result;
    }

    // Verify if a matching remote repository already exists in one of the sources.
    private boolean verifyIfRemoteRepoAlreadyAdded(RemoteReposAnalyzer remoteRepoAnalyzer,
            Collection<RemoteRepoDescriptor> remoteRepositories, P2Url url) {
        //Check the aggregated direct p2 remote repos list to see if non of them is already a match
        for (P2Repository p2RemoteRepository : remoteRepoAnalyzer.result) {
            // With fromResult set to true a match only counts and adds nothing, which is also why
            // result can be iterated here without being modified.
            if (remoteRepoAnalyzer.addIfMatch(p2RemoteRepository, url, true)) {
                return true;
            }
        }

        //Check the original list to see if non of them is already a match
        // IMPORTANT: use the no-aggregated list!
        for (P2Repository originalRepository : remoteRepoAnalyzer.originalList) {
            // A match here copies the caller's entry into result through addToResult.
            if (remoteRepoAnalyzer.addIfMatch(originalRepository, url, false)) {
                return true;
            }
        }

        //Check the aggregated list of virtual repos recursively
        for (RemoteRepoDescriptor httpRepo : remoteRepoAnalyzer.httpReposInMutable) {
            // This overload adds a match to result whatever the flag says.
            if (remoteRepoAnalyzer.addIfMatch(httpRepo, url, true)) {
                return true;
            }
        }

        //Check the no aggregated remote repos
        for (RemoteRepoDescriptor remoteRepo : remoteRepositories) {
            if (remoteRepoAnalyzer.addIfMatch(remoteRepo, url, false)) {
                return true;
            }
        }

        // The caller then generates a new remote repository for this URL.
        return false;
    }

    public void createAndAddRemoteRepoConfigP2Section(Form form, RemoteRepoDescriptor descriptor) {
        // The Wicket ids p2Border, p2OriginalUrl, p2Support and p2Support.help must exist in the
        // form's markup.
        WebMarkupContainer p2Border = new WebMarkupContainer("p2Border");
        p2Border.add(new TitledBorderBehavior("fieldset-border", "P2 Support"));
        p2Border.add(new LabeledValue("p2OriginalUrl", "P2 Original URL: ", descriptor.getP2OriginalUrl()));
        form.add(p2Border);

        // The checkbox starts checked only when the descriptor's type is P2.
        StyledCheckbox enableCheckbox = new StyledCheckbox("p2Support", Model.of(descriptor.getType().equals(RepoType.P2)));
        p2Border.add(enableCheckbox);
        p2Border.add(new SchemaHelpBubble("p2Support.help"));
    }

    /**
     * Holds the state of one verifyRemoteRepositories call; init must run first because
     * addToResult reads currentDescriptor, which only init sets.
     */
    static class RemoteReposAnalyzer {
        final List<P2Url> toAnalyze;
        /**
         * The output list, which grows through addToResult and createNewRemoteRepo.
         */
        final List<P2Repository> result;
        //Contains the original "aggregated=false" remote repos
        final List<P2Repository> originalList;

        /**
         * Filled from the saved version of the virtual repository, if there is one.
         */
        final Set<RemoteRepoDescriptor> httpReposInCurrent = Sets.newHashSet();
        /**
         * Filled from the edited virtual repository; addToResult uses it to tell whether a
         * repository is already aggregated.
         */
        final Set<RemoteRepoDescriptor> httpReposInMutable = Sets.newHashSet();

        final MutableCentralConfigDescriptor mutableDescriptor;
        final VirtualRepoDescriptor virtualRepoDescriptor;
        final MutableStatusHolder statusHolder;

        /**
         * The saved configuration from the central config, as opposed to mutableDescriptor, which
         * holds the edits.
         */
        CentralConfigDescriptor currentDescriptor;
        VirtualRepoDescriptor currentVirtualRepoDescriptor;

        RemoteReposAnalyzer(MutableCentralConfigDescriptor mutableDescriptor, VirtualRepoDescriptor virtualRepo,
                List<P2Repository> currentList, MutableStatusHolder statusHolder) {
            this.toAnalyze = Lists.newArrayList();
            this.mutableDescriptor = mutableDescriptor;
            this.virtualRepoDescriptor = virtualRepo;
            this.statusHolder = statusHolder;

            result = Lists.newArrayList();
            // A null list from the caller is treated as empty, so later loops need no null checks.
            if (currentList != null) {
                originalList = currentList;
            } else {
                originalList = Lists.newArrayList();
            }
        }

        boolean init() {
            // A null virtual repo also lands here and shows up as "null" in the message.
            if (virtualRepoDescriptor == null || virtualRepoDescriptor.getP2() == null) {
                statusHolder.error("Virtual repo " + virtualRepoDescriptor
                                + " does not exists or does not have P2 configured!", log);
                return false;
            }

            List<String> urls = virtualRepoDescriptor.getP2().getUrls();
            // Having no URLs is only logged at debug level, unlike the error above.
            if (urls == null || urls.isEmpty()) {
                statusHolder.debug("Virtual repo " + virtualRepoDescriptor + " has no P2 URLs!", log);
                return false;
            }

            //Load the current saved configuration and its version of the virtual repo
            currentDescriptor = InternalContextHelper.get().getCentralConfig().getDescriptor();
            // Null when the virtual repository is not in the saved configuration yet.
            currentVirtualRepoDescriptor = currentDescriptor
                    .getVirtualRepositoriesMap()
                    .get(virtualRepoDescriptor.getKey());

            //Get the list of url to scan from the mutable descriptor
            for (String url : urls) {
                try {
                    //Local repos are added directly and not analyzed
                    if (StringUtils.startsWith(url, "local://")) {
                        RepoPath repoPath = RepoPathFactory.create(StringUtils.removeStart(url, "local://"));
                        //Verify that the local repo exists
                        LocalRepoDescriptor localRepoDescriptor =
                                currentDescriptor.getLocalRepositoriesMap().get(repoPath.getRepoKey());

                        // A local URL naming an unknown local repository is dropped without any
                        // message.
                        if (localRepoDescriptor != null) {
                            boolean alreadyIncluded = virtualRepoDescriptor
                                    .getRepositories().contains(localRepoDescriptor);
                            P2Repository p2Repository = new P2Repository(
                                    localRepoDescriptor, repoPath.getRepoKey(), repoPath.getPath(),
                                    alreadyIncluded, true, false, false);
                            // Local repositories the virtual repo already aggregates are added
                            // unselected.
                            if (alreadyIncluded) {
                                p2Repository.setSelected(false);
                            }
                            result.add(p2Repository);
                        }
                    } else {
                        // The P2Url constructor is what throws MalformedURLException; a bad URL is
                        // reported and the loop continues with the next one.
                        toAnalyze.add(new P2Url(url, statusHolder));
                    }
                } catch (MalformedURLException e) {
                    statusHolder.error("Could not analyze URL host and P2 validity for url='" + url + "'", log);
                }
            }


            // Each call gets its own empty key set, so the cycle check starts fresh for each tree.
            populateHttpRepos(virtualRepoDescriptor, httpReposInMutable, Sets.<String>newHashSet());
            if (currentVirtualRepoDescriptor != null) {
                populateHttpRepos(currentVirtualRepoDescriptor, httpReposInCurrent, Sets.<String>newHashSet());
            }

            return true;
        }

        private void populateHttpRepos(VirtualRepoDescriptor virtualRepoDescriptor,
                Set<RemoteRepoDescriptor> currentHttpRepos, Set<String> repoKeys) {
            // The keys on the current path are recorded before the children, so a virtual repo that
            // contains itself, directly or through others, is reported instead of looping forever.
            repoKeys.add(virtualRepoDescriptor.getKey());
            List<RepoDescriptor> aggregatedRepos = virtualRepoDescriptor.getRepositories();
            for (RepoDescriptor aggregatedRepo : aggregatedRepos) {
                // Only HTTP repositories are collected; other kinds are ignored, and nested
                // virtual repos are walked.
                if (aggregatedRepo instanceof HttpRepoDescriptor) {
                    currentHttpRepos.add((HttpRepoDescriptor) aggregatedRepo);
                } else if (aggregatedRepo instanceof VirtualRepoDescriptor) {
                    if (!repoKeys.contains(aggregatedRepo.getKey())) {
                        populateHttpRepos((VirtualRepoDescriptor) aggregatedRepo, currentHttpRepos, repoKeys);
                    } else {
                        statusHolder.error("Detected cyclic dependency in virtual repo descriptor "
                            + virtualRepoDescriptor.getKey(), log);
                    }
                }
            }
            // Removing the key when leaving lets the same virtual repo be reached through two
            // separate branches without being reported as a cycle.
            repoKeys.remove(virtualRepoDescriptor.getKey());
        }

        /**
         * fromResult marks entries already in result: they only report the match, while entries
         * from other sources are added.
         */
        boolean addIfMatch(P2Repository p2RemoteRepository, P2Url url, boolean fromResult) {
            // Trailing slashes are trimmed so a repository URL with or without a final slash tests
            // the same way.
            String remoteUrl = PathUtils.trimTrailingSlashes(p2RemoteRepository.getRepoUrl());
            if (url.startsWith(remoteUrl)) {
                if (!fromResult) {
                    addToResult(url, p2RemoteRepository);
                }
                return true;
            }
            return false;
        }

        //TODO: Try return enum for some clarity
        boolean addIfMatch(RemoteRepoDescriptor repoDescriptor, P2Url url, Boolean alreadyIncluded) {
            // A descriptor matches on either its URL or its stored P2 original URL, so a generated
            // repository whose URL was later changed is still found.
            String remoteUrl = PathUtils.trimTrailingSlashes(repoDescriptor.getUrl());
            String p2OriginalUrl = PathUtils.trimTrailingSlashes(repoDescriptor.getP2OriginalUrl());
            //It's not a match if both the url and the original p2 host and url are not a match
            if (!url.startsWith(remoteUrl) && !url.startsWith(p2OriginalUrl)) {
                return false;
            }

            addToResult(url, repoDescriptor);
            return true;
        }

        private void addToResult(@Nonnull P2Url url, @Nonnull RemoteRepoDescriptor repoDescriptor) {
            addToResult(url, null, repoDescriptor);
        }

        private void addToResult(@Nonnull P2Url url, @Nonnull P2Repository p2RemoteRepository) {
            addToResult(url, p2RemoteRepository, null);
        }

        /**
         * Accepts either a ready P2Repository or just a descriptor; with only a P2Repository, the
         * descriptor is taken from it and must be non-null.
         */
        private void addToResult(@Nonnull P2Url url, @Nullable P2Repository p2RemoteRepository,
                @Nullable RemoteRepoDescriptor repoDescriptor) {
            if ((repoDescriptor == null) && (p2RemoteRepository == null)) {
                throw new IllegalArgumentException("Cannot add null repo!");
            }

            if (repoDescriptor == null) {
                repoDescriptor = (RemoteRepoDescriptor) p2RemoteRepository.getDescriptor();
                if (repoDescriptor == null) {
                    throw new IllegalArgumentException("Cannot add null repo!");
                }
            }
            boolean modified = false;
            String remoteRepoKey = repoDescriptor.getKey();

            //Repo type does not match
            if (!repoDescriptor.getType().isMavenGroup()) {
                statusHolder.warn("Remote repository " + remoteRepoKey + " is a valid repository " +
                        "for " + url.originalUrl + " but is not declared to support P2!", log);
                modified = true;
            }

            boolean alreadyIncluded = httpReposInMutable.contains(repoDescriptor);

            //Check if we must override an http one
            RemoteRepoDescriptor existingRemoteRepoDescriptor =
                    currentDescriptor.getRemoteRepositoriesMap().get(remoteRepoKey);
            String repoUrl = repoDescriptor.getUrl();
            if (existingRemoteRepoDescriptor == null) {
                // Not saved yet and no entry given: a new entry in the create state is built from
                // the descriptor.
                if (p2RemoteRepository == null) {
                    //No p2 version in result or its params, create and add one with create state
                    p2RemoteRepository =
                            new P2Repository(repoDescriptor, repoDescriptor.getKey(), repoUrl, false, false, false, true);
                } else if (!p2RemoteRepository.isToCreate()) {
                    //Did not get the right state - report it
                    statusHolder.error("Remote repository " + repoDescriptor.getKey()
                                    + " does not exists and should be set to be created!", log);
                }
            } else {
                if (!modified) {
                    // The saved repository's type is checked as well, so either copy failing
                    // isMavenGroup marks the entry modified.
                    modified = !existingRemoteRepoDescriptor.getType().isMavenGroup();
                }
                if (p2RemoteRepository == null) {
                    //Skip if a repo with the same URL is already in the result
                    boolean foundInConfig = false;
                    // Uses exact string equality on the untrimmed URL; on a hit, nothing is added,
                    // yet the caller still sees a match.
                    for (P2Repository repository : result) {
                        if (repoUrl.equals(repository.getRepoUrl())) {
                            foundInConfig = true;
                            break;
                        }
                    }
                    if (!foundInConfig) {
                        //Create a new one from the current config descriptor
                        p2RemoteRepository =
                            new P2Repository(repoDescriptor, repoDescriptor.getKey(), repoUrl,
                                    alreadyIncluded, true, modified, false);
                    }
                } else {
                    // An entry that was given keeps its own selection and is added as it is.
                    p2RemoteRepository.setSelected(p2RemoteRepository.isSelected());
                }
            }

            // Stays null only when an entry with the same URL was found in result above.
            if (p2RemoteRepository != null) {
                result.add(p2RemoteRepository);
            }
        }

        /**
         * Tries the URL's repoKey, then that key with -1, -2 and so on, and stops at the first
         * free one; if "eclipse" and "eclipse-1" are taken, the new key is "eclipse-2".
         */
        void createNewRemoteRepo(P2Url url) {
            int i = 0;
            String newKey = url.repoKey;
            while (!isAvailableRepoKey(newKey) && i < 10) {
                i++;
                newKey = url.repoKey + "-" + i;
            }
            // Any run that reaches i = 10 is reported as an error, so the usable keys are the base
            // key and suffixes -1 to -9.
            if (i >= 10) {
                statusHolder.error("Could not find available key for host name "
                        + url.originalUrl, log);
            } else {
                //Create and add a new HTTP p2 remote repo
                HttpRepoDescriptor httpRepoDescriptor = new HttpRepoDescriptor();
                httpRepoDescriptor.setRepoLayout(RepoLayoutUtils.MAVEN_2_DEFAULT);
                httpRepoDescriptor.setKey(newKey);
                httpRepoDescriptor.setUrl(url.rootUrl);
                // URL and P2 original URL both start as the root URL, so addIfMatch can match on
                // either.
                httpRepoDescriptor.setP2OriginalUrl(url.rootUrl);
                httpRepoDescriptor.setType(RepoType.P2);
                // 60000 ms, that is a 60 second socket timeout.
                httpRepoDescriptor.setSocketTimeoutMillis(60000);
                httpRepoDescriptor.setDescription("P2 Generated remote repo for " + url.originalUrl);
                httpRepoDescriptor.setChecksumPolicyType(ChecksumPolicyType.IGNORE_AND_GEN);
                // The new repository is only added to result, not to mutableDescriptor;
                // isAvailableRepoKey checks result for this reason, so two repositories generated
                // in one run get different keys.
                result.add(new P2Repository(httpRepoDescriptor, httpRepoDescriptor.getKey(),
                        httpRepoDescriptor.getUrl(), false, false, false, true));
            }
        }

        private boolean isAvailableRepoKey(String newKey) {
            //Check repo against the mutable descriptor
            if (!mutableDescriptor.isKeyAvailable(newKey)) {
                return false;
            }

            //Check the non-aggregated list
            for (P2Repository p2RemoteRepository : originalList) {
                // Key checks against both lists ignore case, so an existing "Eclipse" blocks
                // "eclipse".
                if (p2RemoteRepository.getRepoKey().equalsIgnoreCase(newKey)) {
                    //Already exists
                    return false;
                }
            }

            //Check the result list
            for (P2Repository resultRepository : result) {
                if (resultRepository.getRepoKey().equalsIgnoreCase(newKey)) {
                    //Already exists
                    return false;
                }
            }

            return true;
        }

    }

}
