/*
 * Collects the child repository URLs of a P2 composite repository, either from a caller-supplied
 * cache keyed by sub-path or by downloading the composite document and walking its child entries
 * recursively. getSubUrls picks one of the two paths. The remote path downloads the root document,
 * gathers every child location depth-first into one set, caches a non-empty set and converts each
 * entry to a P2Url, dropping malformed ones. The mutable rootUrl field is shared state: each child
 * is downloaded from it and relative locations are resolved against it, so it is moved to each
 * child before that child is read.
 */
package org.talleto.p2.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.xml.stream.XMLStreamException;

import org.talleto.common.MutableStatusHolder;
import org.talleto.p2.common.P2AddonImpl.P2Url;
import org.talleto.util.UrlValidator;
import org.talleto.util.UrlValidator.UrlValidationException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jfrog.client.util.PathUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * P2CompositeAnalyzer.java
 * Helper class which, given an <compositeArtifacts>-url, returns all existing P2 sub-urls if it was possible to download
 * and parse the remote metadata file
 *
 */
public class P2CompositeAnalyzer {
    private static final Logger log = LoggerFactory.getLogger(P2CompositeAnalyzer.class);

    P2Client client;
    /**
     * Starts as the composite's clean URL and is reassigned during traversal to the child
     * currently being read, making it the base for resolving relative locations.
     */
    private String rootUrl;
    /**
     * Key under which this composite's child URLs are stored in the caller's cache map.
     */
    private String subPath;
    private MutableStatusHolder statusHolder;
    private UrlValidator urlValidator = new UrlValidator();

    public P2CompositeAnalyzer(P2Client client, P2Url urlObject, MutableStatusHolder statusHolder) {
        this.client = client;
        this.rootUrl = urlObject.cleanUrl;
        this.subPath = urlObject.subPath;
        this.statusHolder = statusHolder;
    }

    public List<P2Url> getSubUrls(
            @Nonnull Map<String, List<String>> subCompositeUrls) {
        // A cache hit avoids all network access; a missing key or a null map falls through to the
        // remote download.
        if (isSubPathCached(subCompositeUrls)) {
            return getSubPathUrlsFromCache(subCompositeUrls);
        } else {
            return tryToGetUrlsFromRemote(subCompositeUrls);
        }
    }

    private boolean isSubPathCached(Map<String, List<String>> subCompositeUrls) {
        return (subCompositeUrls != null && subCompositeUrls.containsKey(subPath));
    }

    private List<P2Url> getSubPathUrlsFromCache(
            Map<String, List<String>> subCompositeUrls) {
        List<String> cachedUrls = subCompositeUrls.get(subPath);
        List<P2Url> urls = Lists.newArrayList();
        for (String cachedUrl : cachedUrls) {
            try {
                // Cached strings are rebuilt as P2Url on every call; malformed ones are logged and
                // skipped, so the result can be shorter than the cached list.
                urls.add(new P2Url(cachedUrl, statusHolder));
            } catch (MalformedURLException e) {
                log.debug("Could not analyze cached URL host and P2 validity for url='{}'",
                        cachedUrl);
            }
        }
        return urls;
    }

    private List<P2Url> tryToGetUrlsFromRemote(
            Map<String, List<String>> subCompositeUrls) {
        try {
            return getUrlFromRemote(subCompositeUrls);
        } catch (IOException e) {
            // Failures downloading or parsing the root document are not propagated: the caller
            // gets an empty list and nothing is cached.
            log.debug("Exception while trying to analyze root url p2 composite file: " + e.getMessage());
        } catch (XMLStreamException e) {
            log.warn("Exception while trying to parse the compositeContent.xml: " + e.getMessage());
        }
        return Lists.newArrayList();
    }

    private List<P2Url> getUrlFromRemote(
            Map<String, List<String>> subCompositeUrls) throws XMLStreamException, IOException {
        // Download document at rooturl, can be compositeAritfacts, or composite content
        Document compositeDocument = client.download(rootUrl);
        Set<String> urls = Sets.newHashSet();

        // Parse the document for its <child> entries and built an HashSet from them
        getChildrenUrls(compositeDocument, urls);
        // Only a non-empty result is cached, so a composite with no readable children is
        // downloaded again on the next call.
        if (!urls.isEmpty()) {
            subCompositeUrls.put(subPath, Lists.newArrayList(urls));
        }

        List<P2Url> p2Urls = Lists.newArrayList();
        for (String url : urls) {
            try {
                p2Urls.add(new P2Url(url, statusHolder));
            } catch (MalformedURLException e) {
                log.debug("Could not analyze URL host and P2 validity for url='{}'", url);
            }
        }

        return p2Urls;
    }

    private void getChildrenUrls(Document parentDoc, Set<String> urls) {
        Set<String> childrenUrls = getUrlsFromCompositeDocument(parentDoc);
        // Ends the recursion when a document has no usable child locations, including the empty
        // document a client may return on failure.
        if (childrenUrls.isEmpty()) {
            return;
        }
        for (String url : childrenUrls) {
            // Skipping URLs already in the set stops cycles between composites and avoids
            // downloading the same child twice.
            if (urls.contains(url)) {
                continue;
            }
            urls.add(url);
            // Must come before the download and recursion, because locations inside the child
            // document are resolved against rootUrl.
            rootUrl = url;
            try {
                Document childDoc = client.download(rootUrl);
                getChildrenUrls(childDoc, urls);
            } catch (IOException e) {
                log.debug("Exception while trying to analyze url p2 composite file: {}",
                        e.getMessage());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Set<String> getUrlsFromCompositeDocument(Document compositeDoc) {
        Set<String> urls = Sets.newHashSet();

        if (compositeDoc.hasRootElement()) {
            Element rootElement = compositeDoc.getRootElement();
            Namespace namespace = rootElement.getNamespace();
            // Looks up children in the root element's own namespace, so the same lookup works for
            // documents with or without a namespace.
            Element childrenElement = rootElement.getChild("children", namespace);
            if (childrenElement != null) {
                List<Element> children = childrenElement.getChildren("child", namespace);
                for (Element childElement : children) {
                    String location = childElement.getAttributeValue("location", namespace);
                    try {
                        // A relative location (no scheme) is resolved inside the composite repository's folder
                        if (isUrlValid(location) || !location.contains(":")) {
                            URL absoluteUrl = new URL(new URL(PathUtils.trimTrailingSlashes(rootUrl) + "/"), location);
                            urls.add(absoluteUrl.toString());
                        }
                    } catch (MalformedURLException e) {
                        // If a url is badly formed, don't add it, and log a debug message
                        log.debug("Could not analyze URL host and P2 validity for url='{}'",
                                location);
                    }
                }
            }
        }

        return urls;
    }

    /**
     * Turns the validator's exception into a boolean; a rejected location is only logged at debug
     * level.
     */
    private boolean isUrlValid(String location) {
        boolean isUrlValid = true;

        try {
            urlValidator.validate(location);
        } catch (UrlValidationException e) {
            log.debug("url {} is not valid", location);
            isUrlValid = false;
        }

        return isUrlValid;
    }
}
