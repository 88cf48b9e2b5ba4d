/* Stand-in for the host: file information of a repository resource. */
package org.talleto.resource;

import java.util.Set;

import org.talleto.checksum.ChecksumInfo;
import org.talleto.checksum.ChecksumsInfo;
import org.talleto.repo.RepoPath;

public interface RepoResourceInfo {
    RepoPath getRepoPath();

    String getName();

    long getLastModified();

    long getSize();

    String getSha1();

    String getSha2();

    String getMd5();

    ChecksumsInfo getChecksumsInfo();

    Set<ChecksumInfo> getChecksums();
}
