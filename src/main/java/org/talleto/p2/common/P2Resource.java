/*
 * Names the P2 metadata file kinds and derives their file names: each constant yields name.jar,
 * name.xml and name.xml.xz, and static sets group those names by format and by content versus
 * artifact role. findFromFileName maps a file name back to its constant, checking it against the
 * combined set first so only recognised names are parsed.
 */
package org.talleto.p2.common;

import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum P2Resource {
    artifacts,
    content,
    compositeArtifacts,
    compositeContent,
    site,
    p2;
    private static final Logger log = LoggerFactory.getLogger(P2Resource.class);

    /**
     * p2.index is the only recognised file name for the p2 constant.
     */
    private static final ImmutableSet<String> P2INDEX =
            ImmutableSet.<String>builder().add(p2.name() + ".index").build();
    private static final ImmutableSet<String> ALL_JARS = ImmutableSet.of(
            artifacts.jar(), content.jar(), compositeArtifacts.jar(), compositeContent.jar());
    private static final ImmutableSet<String> ALL_XMLS = ImmutableSet.of(
            artifacts.xml(), content.xml(), compositeArtifacts.xml(), compositeContent.xml(), site.xml());
    private static final ImmutableSet<String> ALL_XZ = ImmutableSet.of(
            content.xz(), artifacts.xz());
    /**
     * site.xml belongs to both role sets, even though isContent and isArtifacts are false for
     * site.
     */
    public static final ImmutableSet<String> ALL_CONTENT = ImmutableSet.of(
            content.xml(), content.jar(), compositeContent.jar(), compositeContent.xml(), site.xml());
    public static final ImmutableSet<String> ALL_ARTIFACT = ImmutableSet.of(
            artifacts.jar(), artifacts.xml(), compositeArtifacts.jar(), compositeArtifacts.xml(), site.xml());
    /**
     * Union used as the whitelist in findFromFileName; names outside it, such as site.jar or
     * p2.xml, resolve to null.
     */
    public static final ImmutableSet<String> ALL = ImmutableSet.<String>builder().addAll(ALL_JARS).
            addAll(ALL_XMLS).addAll(P2INDEX).addAll(ALL_XZ).build();


    public String jar() {
        return this.name() + ".jar";
    }

    public String xml() {
        return this.name() + ".xml";
    }

    public String xz() {
        return this.name() + ".xml.xz";
    }

    public boolean isComposite() {
        return this == compositeArtifacts || this == compositeContent;
    }

    public boolean isContent() {
        return this == compositeContent || this == content;
    }

    public boolean isArtifacts() {
        return this == compositeArtifacts || this == artifacts;
    }

    public boolean isP2Index() {
        return this == p2;
    }

    public static P2Resource findFromFileName(String resourceName) {
        try {
            if (!P2Resource.ALL.contains(resourceName)) {
                return null;
            } else if (P2Resource.P2INDEX.contains(resourceName)) {
                return P2Resource.p2;
            } else {
                // Takes the text before the first dot, e.g. content.xml.xz gives content and
                // compositeArtifacts.jar gives compositeArtifacts.
                return P2Resource.valueOf(resourceName.substring(0, resourceName.indexOf('.')));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
