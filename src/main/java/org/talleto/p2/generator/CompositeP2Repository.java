/*
 * Collects the child repositories of a P2 virtual repository that actually serve metadata, for
 * subclasses to render as composite XML. findReposContainingResource fills the shared localUrls
 * list and lastModified value, which toString in the subclasses then reads. For each configured P2
 * URL it probes the subclass's metadata names through the virtual repo and keeps the URL once one
 * is found. It also records the first forbidden response seen, so a caller can report it when
 * nothing was found.
 */
package org.talleto.p2.generator;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.fs.RepoResource;
import org.talleto.p2.common.P2Utils;
import org.talleto.repo.InternalRepoPathFactory;
import org.talleto.repo.RepoPath;
import org.talleto.repo.virtual.VirtualRepo;
import org.talleto.repo.virtual.interceptor.VirtualRepoInterceptorBase;
import org.talleto.request.NullRequestContext;
import org.talleto.resource.UnfoundRepoResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompositeP2Repository {
    private static final Logger log = LoggerFactory.getLogger(CompositeP2Repository.class);

    /**
     * Used by subclasses for the repository name in the rendered XML.
     */
    final RepoPath repoPath;
    /**
     * Newest last-modified time among found children; 0 means none was recorded yet.
     */
    long lastModified = 0;
    /**
     * Absolute local URLs of accepted children, in configuration order, duplicates kept.
     */
    List<String> localUrls = Lists.newArrayList();
    private UnfoundRepoResource forbidden;

    public CompositeP2Repository(RepoPath repoPath) {
        this.repoPath = repoPath;
    }

    /**
     * Appends to the existing state rather than resetting it, so calling it twice on one instance
     * adds each found child twice.
     */
    public void findReposContainingResource(VirtualRepo p2Repo, String servletContextUrl) {
        // only the first forbidden resource found is kept
        UnfoundRepoResource forbidden = null;
        P2Utils.P2UrlsDataset dataset = P2Utils.getRemoteUrls(servletContextUrl, p2Repo);

        // Assumes the repo's descriptor is a VirtualRepoDescriptor; any other type fails with
        // ClassCastException.
        List<String> p2Urls = ((VirtualRepoDescriptor) p2Repo.getDescriptor()).getP2().getUrls();
        for (String url : p2Urls) {
            String localUrl = P2Utils.transformToRelativeLocalUrl(url, dataset);
            if (StringUtils.isBlank(localUrl)) {
                log.error("Cannot aggregate repositories with no repo key and no sub-path for " + url);
                continue;
            }
            // Try to see if one of the metadata files is available through the aggregator
            RepoResource res = new UnfoundRepoResource(InternalRepoPathFactory.create("dummy", ""), "not found");
            Iterator<String> metadataNamesIter = getMetadataNames().iterator();
            // Stops at the first metadata name found; names are tried in the set's iteration
            // order.
            while (metadataNamesIter.hasNext() && !res.isFound()) {
                NullRequestContext nullRequestContext = new NullRequestContext(InternalRepoPathFactory.create(
                        p2Repo.getKey(), localUrl + "/" + metadataNamesIter.next()));
                nullRequestContext.setServletContextUrl(servletContextUrl);
                nullRequestContext.setAttribute("att.internal.p2.request", "true");
                res = p2Repo.getInfo(nullRequestContext);
                // Only unfound results are checked, and only until one forbidden response has been
                // captured.
                if (!res.isFound() && forbidden == null) {
                    forbidden = VirtualRepoInterceptorBase.checkIfForbidden(res);
                }
            }
            if (res.isFound()) {
                log.debug("P2 resource found '{}' . Last modified: {}", res.getRepoPath(), res.getLastModified());
                // Probing used the relative URL, but the absolute form is what gets stored and
                // rendered.
                addLocalUrl(P2Utils.transformToAbsoluteLocalUrl(url, dataset));
                setLastModifiedIfNewer(res.getLastModified());
            } else {
                log.debug("P2 resource not found '{}'", res.getRepoPath());
            }
        }
        // Replaces the field on every call, with null when no forbidden response was seen.
        setForbiddenResponse(forbidden);
    }

    public void addLocalUrl(String localUrl) {
        localUrls.add(localUrl);
    }

    public void setLastModifiedIfNewer(long lastModified) {
        if (this.lastModified < lastModified) {
            this.lastModified = lastModified;
        }
    }

    /**
     * Lazily replaces 0 with the current time and keeps it, so later setLastModifiedIfNewer calls
     * only take values newer than that moment.
     */
    public long getLastModified() {
        if (lastModified == 0) {
            lastModified = System.currentTimeMillis();
        }
        return lastModified;
    }

    /**
     * File names probed under each child URL; finding any one of them makes the child count as
     * present.
     */
    protected abstract Set<String> getMetadataNames();

    public boolean isEmpty() {
        return localUrls.isEmpty();
    }

    public UnfoundRepoResource getForbidden() {
        return forbidden;
    }

    public void setForbiddenResponse(UnfoundRepoResource forbidden) {
        this.forbidden = forbidden;
    }
}
