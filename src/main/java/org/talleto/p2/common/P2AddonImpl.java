/*
 * Builds the list of P2 repositories behind a virtual repo's configured P2 URLs.
 * verifyRemoteRepositories hands the work to a RemoteReposAnalyzer. Its init() splits the URLs
 * into local repo references, which go into the result at once, and remote P2Url objects that
 * still need analysis. Each remote URL is then matched against the repos already in the result,
 * the caller's current list, the HTTP repos the virtual repo aggregates, and all configured remote
 * repos; when none match, a new P2-type HTTP remote descriptor is generated. A second pass opens a
 * P2Client on the repo covering each URL and handles the sub URLs of composite repositories the
 * same way. The analyzer's result list is the shared state that every step appends to, and it is
 * the value returned.
 */
package org.talleto.p2.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.talleto.addon.p2.P2Addon;
import org.talleto.addon.p2.P2Repo;
import org.talleto.common.MutableStatusHolder;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;
import org.talleto.descriptor.repo.ChecksumPolicyType;
import org.talleto.descriptor.repo.HttpRepoDescriptor;
import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.descriptor.repo.RemoteRepoDescriptor;
import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.repo.RepoPath;
import org.talleto.repo.RepoPathFactory;
import org.talleto.util.RepoLayoutUtils;
import org.jfrog.client.util.PathUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P2AddonImpl implements P2Addon {

    private static final Logger log = LoggerFactory.getLogger(P2AddonImpl.class);

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public List<P2Repo> verifyRemoteRepositories(MutableCentralConfigDescriptor currentDescriptor,
            VirtualRepoDescriptor virtualRepo, List<P2Repo> currentList, List<P2Repo> requestedList,
            @Nonnull Map<String, List<String>> subCompositeUrls, MutableStatusHolder statusHolder) {

        RemoteReposAnalyzer remoteRepoAnalyzer =
                new RemoteReposAnalyzer(currentDescriptor, virtualRepo, currentList, requestedList, statusHolder);

        // init() returns false before anything is added to result, so the early return hands back
        // an empty list; the error or debug message it recorded is in statusHolder.
        if (!remoteRepoAnalyzer.init()) {
            return remoteRepoAnalyzer.result;
        }

        // Read once from the config. Descriptors generated during this call are not put into the
        // config map, so they can only be found through the analyzer's result list.
        Collection<RemoteRepoDescriptor> remoteRepositories = currentDescriptor.getRemoteRepositoriesMap().values();
        // First pass, in configured URL order: each remote URL is either bound to an existing repo
        // or gets a generated one.
        for (P2Url url : remoteRepoAnalyzer.toAnalyze) {
            if (!verifyIfRemoteRepoAlreadyAdded(remoteRepoAnalyzer, remoteRepositories, url)) {
                // We should create new remote repo for the url
                remoteRepoAnalyzer.createNewRemoteRepo(url);
            }
        }

        // For all not managed composite urls, add all sub urls as managed p2 urls
        for (P2Url url : remoteRepoAnalyzer.toAnalyze) {
            // Find the first repo matching the url and analyze the url as a composite repo
            for (P2Repo p2Repository : remoteRepoAnalyzer.result) {
                String remoteUrl = PathUtils.trimTrailingSlashes(p2Repository.getRepoUrl());
                if (url.startsWith(remoteUrl)) {
                    P2Client p2Client = P2ClientCreator.create(p2Repository.getRepoKey(), p2Repository.getRepoUrl());
                    // The sub URLs returned here go through the same match-or-create step as
                    // top-level URLs, and that step can append to result.
                    List<P2Url> subUrls = new P2CompositeAnalyzer(p2Client, url, statusHolder).getSubUrls(subCompositeUrls);
                    for (P2Url subUrl : subUrls) {
                        if (!verifyIfRemoteRepoAlreadyAdded(remoteRepoAnalyzer, remoteRepositories, subUrl)) {
                            remoteRepoAnalyzer.createNewRemoteRepo(subUrl);
                        }
                    }
                    p2Client.close();
                    // Only one repo is queried per URL. createNewRemoteRepo above may have
                    // appended to result, so continuing this for-each over result would make its
                    // ArrayList iterator throw ConcurrentModificationException.
                    break;
                }
            }
        }

        return remoteRepoAnalyzer.result;
    }

    /**
     * Returns true at the first source that covers url. Sources are searched in a fixed order, so
     * earlier ones win. A match from any source except the result itself is added to the result
     * inside addIfMatch.
     */
    private boolean verifyIfRemoteRepoAlreadyAdded(RemoteReposAnalyzer remoteRepoAnalyzer,
            Collection<RemoteRepoDescriptor> remoteRepositories, P2Url url) {
        // Scan the self P2 repos created from previous steps (only from new)
        for (P2Repo p2RemoteRepository : remoteRepoAnalyzer.result) {
            // With fromResult set to true, a match is only reported, because the repo is already
            // in the result.
            if (remoteRepoAnalyzer.addIfMatch(p2RemoteRepository, url, true)) {
                return true;
            }
        }

        // Scan the self P2 repos from the original list
        for (P2Repo p2RemoteRepository : remoteRepoAnalyzer.originalList) {
            if (remoteRepoAnalyzer.addIfMatch(p2RemoteRepository, url, false)) {
                return true;
            }
        }

        // Check if the HTTP repositories aggregated by the virtual repo match
        for (RemoteRepoDescriptor remoteRepoDescriptor : remoteRepoAnalyzer.httpReposInMutable) {
            if (remoteRepoAnalyzer.addIfMatch(remoteRepoDescriptor, url)) {
                return true;
            }
        }

        // Check if any of the configured remote repositories match
        for (RemoteRepoDescriptor remoteRepository : remoteRepositories) {
            if (remoteRepoAnalyzer.addIfMatch(remoteRepository, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-call working state for verifyRemoteRepositories. toAnalyze holds the parsed remote URLs,
     * and result holds the repos to return. httpReposInMutable holds the HTTP repos reachable from
     * the virtual repo, filled by init().
     */
    static class RemoteReposAnalyzer {
        final List<P2Url> toAnalyze;
        final List<P2Repo> result;
        final List<P2Repo> originalList;
        final List<P2Repo> requestedList;
        final Set<RemoteRepoDescriptor> httpReposInMutable = Sets.newHashSet();
        final MutableCentralConfigDescriptor configDescriptor;
        final VirtualRepoDescriptor virtualRepoDescriptor;
        final MutableStatusHolder statusHolder;

        RemoteReposAnalyzer(MutableCentralConfigDescriptor configDescriptor, VirtualRepoDescriptor virtualRepo,
                List<P2Repo> currentList, List<P2Repo> requestedList, MutableStatusHolder statusHolder) {
            toAnalyze = Lists.newArrayList();
            this.configDescriptor = configDescriptor;
            this.virtualRepoDescriptor = virtualRepo;
            this.statusHolder = statusHolder;
            this.result = Lists.newArrayList();
            // Null lists become empty lists, so the scans in verifyIfRemoteRepoAlreadyAdded,
            // isAvailableRepoKey and createNewRemoteRepo need no null checks.
            originalList = currentList != null ? currentList : Lists.newArrayList();
            this.requestedList = requestedList != null ? requestedList : Lists.newArrayList();
        }

        /**
         * Returns false only when the virtual repo or its P2 config is missing, or when it has no
         * P2 URLs. A malformed URL is reported and skipped without failing init.
         */
        boolean init() {
            if (virtualRepoDescriptor == null || virtualRepoDescriptor.getP2() == null) {
                statusHolder.error("Virtual repo " + virtualRepoDescriptor
                        + " does not exists or does not have P2 configured!", log);
                return false;
            }

            List<String> urls = virtualRepoDescriptor.getP2().getUrls();
            if (urls == null || urls.isEmpty()) {
                statusHolder.debug("Virtual repo " + virtualRepoDescriptor + " has no P2 URLs!", log);
                return false;
            }

            for (String url : urls) {
                try {
                    if (StringUtils.startsWith(url, "local://")) {
                        //Remove start token and add repo path
                        RepoPath repoPath = RepoPathFactory.create(StringUtils.removeStart(url, "local://"));
                        LocalRepoDescriptor localRepoDescriptor = configDescriptor.getLocalRepositoriesMap()
                                .get(repoPath.getRepoKey());
                        if (localRepoDescriptor != null) {
                            P2Repo p2Repository =
                                    new P2Repo(localRepoDescriptor, repoPath.getRepoKey(), repoPath.getPath());
                            result.add(p2Repository);
                        }
                    } else {
                        toAnalyze.add(new P2Url(url, statusHolder));
                    }
                } catch (MalformedURLException e) {
                    statusHolder.error("Could not analyze URL host and P2 validity for url='" + url + "'", log);
                }
            }

            // A fresh key set starts the cycle check at this virtual repo.
            populateHttpRepos(virtualRepoDescriptor, httpReposInMutable, Sets.<String>newHashSet());
            return true;
        }

        /**
         * Depth-first walk that collects every HttpRepoDescriptor reachable through nested virtual
         * repos into currentHttpRepos. Aggregated repos of any other kind are ignored.
         */
        private void populateHttpRepos(VirtualRepoDescriptor virtualRepoDescriptor,
                Set<RemoteRepoDescriptor> currentHttpRepos, Set<String> repoKeys) {
            // The keys on the current path are recorded before recursing so that a back-reference to
            // one of them is caught.
            repoKeys.add(virtualRepoDescriptor.getKey());
            //aggregate only physical repos and go recursively for virtual ones
            for (RepoDescriptor aggregatedRepo : virtualRepoDescriptor.getRepositories()) {
                if (aggregatedRepo instanceof HttpRepoDescriptor) {
                    HttpRepoDescriptor httpRepo = (HttpRepoDescriptor) aggregatedRepo;
                    currentHttpRepos.add(httpRepo);
                } else if (aggregatedRepo instanceof VirtualRepoDescriptor) {
                    if (!repoKeys.contains(aggregatedRepo.getKey())) {
                        //Recurse only for virtual repo and if we do not have a cyclic dependency
                        populateHttpRepos((VirtualRepoDescriptor) aggregatedRepo, currentHttpRepos, repoKeys);
                    } else {
                        // The message names the repo being scanned, not the repeated one.
                        statusHolder.error("Detected cyclic dependency in virtual repo descriptor " + virtualRepoDescriptor.getKey(), log);
                    }
                }
            }
            // Removing the key on the way out keeps only the current path in repoKeys. A virtual
            // repo reached through two separate branches is therefore scanned twice rather than
            // flagged, and only a repo that leads back to itself is reported as a cycle.
            repoKeys.remove(virtualRepoDescriptor.getKey());
        }

        /**
         * Compares url with the repo's URL after trimming trailing slashes, using
         * P2Url.startsWith.
         */
        boolean addIfMatch(P2Repo p2RemoteRepository, P2Url url, boolean fromResult) {
            String remoteUrl = PathUtils.trimTrailingSlashes(p2RemoteRepository.getRepoUrl());
            if (url.startsWith(remoteUrl)) {
                if (!fromResult) {
                    // If possible, replace it with our own P2 created repo by addToResult()
                    addToResult(url, p2RemoteRepository);
                }
                return true;
            }
            return false;
        }

        boolean addIfMatch(RemoteRepoDescriptor repoDescriptor, P2Url url) {
            String remoteUrl = PathUtils.trimTrailingSlashes(repoDescriptor.getUrl());
            String p2OriginalUrl = PathUtils.trimTrailingSlashes(repoDescriptor.getP2OriginalUrl());
            // Either the descriptor's current URL or its P2 original URL may cover the requested
            // URL. Any match goes through addToResult.
            if (url.startsWith(remoteUrl) || url.startsWith(p2OriginalUrl)) {
                addToResult(url, repoDescriptor);
                return true;
            }
            return false;
        }

        private void addToResult(@Nonnull P2Url url, @Nonnull RemoteRepoDescriptor repoDescriptor) {
            addToResult(url, null, repoDescriptor);
        }

        private void addToResult(@Nonnull P2Url url, @Nonnull P2Repo p2RemoteRepository) {
            addToResult(url, p2RemoteRepository, null);
        }

        /**
         * When given only a P2Repo, this uses that repo's descriptor, which must be a non-null
         * RemoteRepoDescriptor. For a key already in the config, a new P2Repo is added unless a
         * result entry has the same URL; in that case only a passed-in P2Repo is added. For an
         * unconfigured key, the passed-in P2Repo is kept, or a new one is created.
         */
        private void addToResult(@Nonnull P2Url url, @Nullable P2Repo p2RemoteRepository,
                @Nullable RemoteRepoDescriptor repoDescriptor) {
            if (repoDescriptor == null && p2RemoteRepository == null) {
                throw new IllegalArgumentException("Cannot add null repo!");
            } else if (repoDescriptor == null) {
                repoDescriptor = (RemoteRepoDescriptor) p2RemoteRepository.getDescriptor();
                if (repoDescriptor == null) {
                    throw new IllegalArgumentException("Cannot add null repo!");
                }
            }

            String remoteRepoKey = repoDescriptor.getKey();
            // The warning does not stop the repo from being used.
            if (!repoDescriptor.getType().isMavenGroup()) {
                statusHolder.warn("Remote repository " + remoteRepoKey + " is a valid repository for " + url.originalUrl +
                        " but is not declared to support P2!", log);
            }

            RemoteRepoDescriptor existingRemoteRepoDescriptor =
                    configDescriptor.getRemoteRepositoriesMap().get(remoteRepoKey);
            String repoUrl = repoDescriptor.getUrl();
            if (existingRemoteRepoDescriptor != null) {
                boolean foundInConfig = false;
                // Check if it was already mapped to a P2 repo in the previous run
                for (P2Repo repository : result) {
                    if (repoUrl.equals(repository.getRepoUrl())) {
                        foundInConfig = true;
                        break;
                    }
                }

                if (!foundInConfig) {
                    // Create a new P2 repo representing the existing one, but keep the original repo and url
                    p2RemoteRepository = new P2Repo(repoDescriptor, repoDescriptor.getKey(), repoUrl);
                }
            } else if (p2RemoteRepository == null) {
                // Create a new P2 repo since its repo descriptor does not exists yet
                p2RemoteRepository =
                        new P2Repo(repoDescriptor, repoDescriptor.getKey(), repoUrl);
            }

            if (p2RemoteRepository != null) {
                result.add(p2RemoteRepository);
            }
        }

        /**
         * The base key comes from a requested repo whose URL contains this URL's original text,
         * which keeps a key the caller chose; otherwise it is the host-based url.repoKey. E.g.
         * with example.org taken, the next candidates are example.org-P2 and then example.org-1.
         */
        void createNewRemoteRepo(P2Url url) {
            String newKey = requestedList.stream()
                    .filter(p2Repo -> p2Repo.getRepoUrl().contains(url.originalUrl))
                    .map(P2Repo::getRepoKey)
                    .findAny()
                    .orElse(url.repoKey);

            int i = 0;
            boolean isFirst = true;
            // Candidates in order: the base key, the base key + "-P2", then url.repoKey + "-1" up
            // to "-10". The loop stops once i reaches 10, and a last candidate still taken leads to
            // the error below.
            while (!isAvailableRepoKey(newKey) && i < 10) {
                if (isFirst) {
                    newKey += "-P2";
                    isFirst = false;
                } else {
                    newKey = url.repoKey + "-" + (++i);
                }
            }

            if (!isAvailableRepoKey(newKey)) {
                statusHolder.error("Could not find available key for host name " + url.originalUrl, log);
            } else {
                // Both URL and P2 original URL point at rootUrl. Any later URL with the same
                // protocol, host and port therefore matches this repo through the result scan and
                // shares it instead of generating another.
                HttpRepoDescriptor httpRepoDescriptor = new HttpRepoDescriptor();
                httpRepoDescriptor.setRepoLayout(RepoLayoutUtils.MAVEN_2_DEFAULT);
                httpRepoDescriptor.setKey(newKey);
                httpRepoDescriptor.setUrl(url.rootUrl);
                httpRepoDescriptor.setP2OriginalUrl(url.rootUrl);
                httpRepoDescriptor.setType(RepoType.P2);
                httpRepoDescriptor.setSocketTimeoutMillis(60000);
                httpRepoDescriptor.setDescription("P2 Generated remote repo for " + url.rootUrl);
                httpRepoDescriptor.setChecksumPolicyType(ChecksumPolicyType.IGNORE_AND_GEN);
                // The descriptor is only placed in result, not in configDescriptor. That is why
                // isAvailableRepoKey also scans result for keys already handed out in this call.
                result.add(new P2Repo(httpRepoDescriptor, httpRepoDescriptor.getKey(), httpRepoDescriptor.getUrl()));
            }
        }

        /**
         * A key is free only if the config reports it available and no repo in originalList or
         * result has it. Keys are compared ignoring case, so EXAMPLE.ORG collides with
         * example.org.
         */
        private boolean isAvailableRepoKey(String newKey) {
            if (!configDescriptor.isKeyAvailable(newKey)) {
                return false;
            } else {
                for (P2Repo p2RemoteRepository : originalList) {
                    if (p2RemoteRepository.getRepoKey().equalsIgnoreCase(newKey)) {
                        return false;
                    }
                }
                for (P2Repo p2RemoteRepository : result) {
                    if (p2RemoteRepository.getRepoKey().equalsIgnoreCase(newKey)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    public static class P2Url {
        final String originalUrl;
        final String host;
        final String rootUrl;
        final String repoKey;
        final String subPath;
        final String cleanUrl;

        P2Url(String originalUrl, MutableStatusHolder statusHolder) throws MalformedURLException {
            this.originalUrl = originalUrl;
            URL analyzeUrl = new URL(originalUrl);
            this.host = analyzeUrl.getHost();
            int port = analyzeUrl.getPort();
            String protocol = analyzeUrl.getProtocol();
            if (!P2Utils.SUPPORTED_PROTOCOLS.contains(protocol)) {
                String statusMsg = "Protocol for url='" + originalUrl + "' is not supported by Artifactory remote repositories! Using http protocol in force!";
                if (P2Utils.WARNING_PROTOCOLS.contains(protocol)) {
                    statusHolder.warn(statusMsg, log);
                } else {
                    statusHolder.error(statusMsg, log);
                }

                // Forcing port 80 together with http means the check below drops the suffix, so
                // such a URL's key is just its host, whatever port it named.
                protocol = "http";
                port = 80;
            }

            String addedPort = ":" + port;
            String addedKeyPort = "-" + port;
            if (port == -1 || ("http".equals(protocol) && port == 80) || ("https".equals(protocol) && port == 443)) {
                addedPort = "";
                addedKeyPort = "";
            }

            this.repoKey = host + addedKeyPort;
            this.rootUrl = protocol + "://" + host + addedPort;
            // getPath() excludes the query, and getHost() excludes any user info, so cleanUrl
            // carries neither.
            this.subPath = PathUtils.trimSlashes(analyzeUrl.getPath()).toString();
            this.cleanUrl = rootUrl + "/" + subPath;
        }

        public boolean startsWith(String remoteUrl) {
            //Check that the root url matches and that the clean url starts with the given remote url
            return StringUtils.startsWith(cleanUrl, remoteUrl) && StringUtils.startsWith(remoteUrl, rootUrl);
        }
    }
}
