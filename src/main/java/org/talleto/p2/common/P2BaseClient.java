/*
 * Shared P2Client behaviour for reading a repository's composite metadata. download() asks the
 * subclass's getDocument for the compositeContent jar under the given path. When that yields a
 * document with no root element, it asks again for the compositeContent XML file. The nested
 * resource class is a fixed ZipEntryRepoResource describing the composite XML entry, with no repo
 * path, size, dates or checksums.
 */
package org.talleto.p2.common;

import java.util.Set;

import org.talleto.checksum.ChecksumInfo;
import org.talleto.checksum.ChecksumsInfo;
import org.talleto.fs.ZipEntryRepoResource;
import org.talleto.repo.RepoPath;
import org.talleto.resource.RepoResourceInfo;
import org.jdom2.Document;
import org.jfrog.client.util.PathUtils;

public abstract class P2BaseClient implements P2Client {

    @Override
    public Document download(String path) {
        // The jar form is tried first, and a Document without a root element is the signal to fall
        // back.
        Document compositeDoc =
                getDocument(PathUtils.trimSlashes(path) + "/" + P2Resource.compositeContent.jar(), true);
        if (!compositeDoc.hasRootElement()) {
            // The XML result is returned as is, so a caller can still receive a rootless Document
            // when neither form yields one.
            compositeDoc = getDocument(PathUtils.trimSlashes(path) + "/" + P2Resource.compositeContent.xml(), false);
        }
        return compositeDoc;
    }

    /**
     * Must return a non-null Document, since download() calls hasRootElement() on it. isJarFormat
     * is true for the jar variant.
     */
    protected abstract Document getDocument(String path, boolean isJarFormat);

    /**
     * Reports itself as not found, not blocked and not expirable. It has zero size, age and
     * modification time, an empty ETag, and null repo paths and MIME type. setResponseRepoPath and
     * expirable do nothing.
     */
    public static class CompositeContentDummyZipEntryResource implements ZipEntryRepoResource {

        @Override
        public boolean isExactQueryMatch() {
            return false;
        }

        @Override
        public String getEntryPath() {
            return P2Resource.compositeContent.xml();
        }

        @Override
        public RepoPath getRepoPath() {
            return null;
        }

        @Override
        public RepoPath getResponseRepoPath() {
            return null;
        }

        @Override
        public void setResponseRepoPath(final RepoPath responsePath) {
        }

        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public boolean isMetadata() {
            return false;
        }

        @Override
        public long getSize() {
            return 0;
        }

        @Override
        public long getCacheAge() {
            return 0;
        }

        @Override
        public long getLastModified() {
            return 0;
        }

        @Override
        public String getEtag() {
            return "";
        }

        @Override
        public String getMimeType() {
            return null;
        }

        @Override
        public boolean isExpirable() {
            return false;
        }

        @Override
        public void expirable() {
        }

        @Override
        public RepoResourceInfo getInfo() {
            return new RepoResourceInfo() {

                @Override
                public RepoPath getRepoPath() {
                    return null;
                }

                @Override
                public String getName() {
                    // The info names the jar archive, while getEntryPath names the XML entry
                    // inside it.
                    return "compositeContent.jar";
                }

                @Override
                public long getLastModified() {
                    return 0;
                }

                @Override
                public long getSize() {
                    return 0;
                }

                @Override
                public String getSha1() {
                    return null;
                }

                @Override
                public String getSha2() {
                    return null;
                }

                @Override
                public String getMd5() {
                    return null;
                }

                @Override
                public ChecksumsInfo getChecksumsInfo() {
                    return null;
                }

                @Override
                public Set<ChecksumInfo> getChecksums() {
                    return null;
                }
            };
        }

        @Override
        public boolean isFound() {
            return false;
        }

        @Override
        public boolean isBlocked() {
            return false;
        }
    }
}
