/*
 * Renders a composite metadata descriptor as XML text, listing every child location collected by
 * the shared base class. The content metadata names it returns decide which files the base class
 * probes before it accepts a child.
 */
package org.talleto.p2.generator;

import java.util.Set;

import org.talleto.p2.common.P2Resource;
import org.talleto.repo.RepoPath;

public class CompositeMetadataRepository extends CompositeP2Repository {

    public CompositeMetadataRepository(RepoPath repoPath) {
        super(repoPath);
    }

    @Override
    public Set<String> getMetadataNames() {
        return P2Resource.ALL_CONTENT;
    }

    @Override
    public String toString() {
        // The timestamp is appended from the field directly, so it is 0 if no child supplied a
        // last-modified time.
        StringBuilder composite = new StringBuilder()
                .append("<?xml version='1.0' encoding='UTF-8'?>\n")
                .append("<?compositeMetadataRepository version='1.0.0'?>\n")
                .append("<repository name='").append(repoPath.getRepoKey()).append("'\n")
                .append("    type='org.eclipse.equinox.internal.p2.metadata.repository.CompositeMetadataRepository' version='1.0.0'>\n")
                .append("  <properties size='1'>\n")
                .append("    <property name='p2.timestamp' value='").append(lastModified).append("'/>\n")
                .append("  </properties>\n")
                .append("  <children size='").append(localUrls.size()).append("'>\n");
        // Each stored URL becomes one child element, matching the size attribute written just
        // above.
        for (String url : localUrls) {
            composite.append("    <child location='").append(url).append("'/>\n");
        }
        composite.append("  </children>\n")
                .append("</repository>");
        return composite.toString();
    }
}
