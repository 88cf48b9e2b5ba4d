package org.talleto.p2.common;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.talleto.descriptor.repo.RemoteRepoDescriptor;
import org.talleto.repo.RemoteRepo;
import org.talleto.repo.virtual.VirtualRepo;
import org.jfrog.client.util.PathUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * P2Utils.java
 * This is an abstract pure utils class for P2 URL handling.
 */
public abstract class P2Utils {
    public static final ImmutableSet<String> SUPPORTED_PROTOCOLS = ImmutableSet.of("http", "https", "local");
    public static final ImmutableSet<String> WARNING_PROTOCOLS = ImmutableSet.of("ftp", "scp");

    private static final Logger log = LoggerFactory.getLogger(P2Utils.class);

    /**
     * Takes a url as input and, if it is absolute, transforms it to its absolute local form, based on the main virtual URL
     *
     * @param url     : url to transform
     * @return an absolute url, from the context of an Artifactory composite repository
     */
    public static String transformToAbsoluteLocalUrl(String url, P2UrlsDataset dataset) {
        if (url.contains("://")) {
            String virtualUrl = dataset.rootP2VirtualUrl;
            if (StringUtils.isBlank(virtualUrl)) {
                // Absolute URLs cannot be mapped without the root virtual URL, which getRemoteUrls
                // leaves null when given null inputs.
                throw new IllegalArgumentException("The list of existing URLs should provide the local virtual P2 URL as first entry!");
            }
            virtualUrl += "/";
            return virtualUrl + transformToRelativeLocalUrl(url, dataset);
        } else {
            return url;
        }
    }

    /**
     * This method will transform the stored URL into a removed "foreign base URL", or remove an eventual local environment part.
     *
     * @param url     The URL to be transformed, currently, the method accepts an artifactory virtual repo, an artifactory normal repo or an external url
     * @return A local virtual repo path
     */
    public static String transformToRelativeLocalUrl(String url, P2UrlsDataset dataset) {
        int protocolIdx = url.indexOf("://");

        // If we found something that looks like a URL
        if (protocolIdx > 0) {
            String protocol = url.substring(0, protocolIdx);

            // The protocol check only logs; unsupported protocols are still transformed below.
            if (SUPPORTED_PROTOCOLS.contains(protocol)) {
                log.debug("Found a good protocol for P2 composite aggregation in " + url);
            } else if (WARNING_PROTOCOLS.contains(protocol)) {
                log.warn("Protocol for P2 composite aggregation in " + url + " is not supported");
            } else {
                log.error("Protocol for P2 composite aggregation in " + url + " is not supported");
            }

            if (StringUtils.startsWith(url, "local://")) {
                // If the path starts with "local://", this is a "local" P2 repo, so we remove the entry path
                return PathUtils.trimSlashes(StringUtils.removeStart(url, "local://")).toString();
            } else {
                // This is either an absolute URL or an internal Aritfactory repository path

                // The method tries to match the given url within the list of internal and remote urls.
                // The longest url is tried first, so the closest repository wins whatever the map's order.
                List<Map.Entry<String, String>> entries = Lists.newArrayList(dataset.existingUrlRepoKeys.entrySet());
                entries.sort((a, b) -> b.getValue().length() - a.getValue().length());
                for (Map.Entry<String, String> entry : entries) {
                    String existingUrl = entry.getValue();
                    if (url.startsWith(existingUrl)) {
                        String repoKey = PathUtils.trimSlashes(entry.getKey()).toString();
                        String subPath = PathUtils.trimSlashes(url.substring(existingUrl.length())).toString();
                        return PathUtils.trimSlashes(repoKey + "/" + subPath).toString();
                    }
                }

                // The URL couldn't match anything, maybe it's an ftp, sftp, ... one ?
                log.warn("Cannot find any local or remote repository that match the given URL: '" + url + "'");
                // Returns the remaining of url from the first slash after the protocol and host part
                int nextSlash = url.indexOf('/', 8);
                return nextSlash < 0 ? "" : PathUtils.trimSlashes(url.substring(nextSlash)).toString();
            }
        } else {
            return url;
        }
    }

    /**
     * This returns an aggregated dataset, which contains the virtual repository main P2 URL and its resolution
     * repositories (including the forced Url to original ones).
     * It is used to calculate the equivalent of a given URL based on the context.
     */
    public static P2UrlsDataset getRemoteUrls(String artifactoryUrl, VirtualRepo p2Repo) {
        // Always returns a dataset. rootP2VirtualUrl stays null unless both arguments are
        // non-null.
        P2UrlsDataset dataset = new P2UrlsDataset();

        // We must transform the P2 virtual repository url to an artifactory one, based on the main Artifactory url.
        if (artifactoryUrl != null && p2Repo != null) {
            dataset.rootP2VirtualUrl = artifactoryUrl + "/" + p2Repo.getKey();
        }

        // We transform all of its resolution remote repositories
        if (p2Repo != null) {
            for (RemoteRepo remoteRepo : p2Repo.getRemoteRepositories()) {
                RemoteRepoDescriptor descriptor = (RemoteRepoDescriptor) remoteRepo.getDescriptor();
                // We are only interested in remote repositories of type MavenMavenGroup
                if (descriptor.getType().isMavenGroup()) {
                    // Map the repo key to its url, replaced by the original P2 url when one is set
                    String repoKey = remoteRepo.getKey();
                    // Trailing slashes are trimmed so the startsWith match and subPath slicing in
                    // transformToRelativeLocalUrl line up.
                    dataset.existingUrlRepoKeys.put(repoKey, PathUtils.trimTrailingSlashes(remoteRepo.getUrl()));
                    String p2OriginalUrl = descriptor.getP2OriginalUrl();
                    if (!StringUtils.isBlank(p2OriginalUrl)) {
                        // Overwrites the entry just put, so the original P2 URL takes precedence
                        // over the repo URL.
                        dataset.existingUrlRepoKeys.put(repoKey, PathUtils.trimTrailingSlashes(p2OriginalUrl));
                    }
                }
            }
        }
        return dataset;
    }

    public static class P2UrlsDataset {
        public String rootP2VirtualUrl;
        /**
         * Keys are repository keys; values are their URLs without a trailing slash.
         */
        public Map<String, String> existingUrlRepoKeys = Maps.newHashMap();
    }
}
