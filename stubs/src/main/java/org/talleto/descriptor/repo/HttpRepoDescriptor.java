/* Stand-in for the host: a remote repository reached over HTTP. */
package org.talleto.descriptor.repo;

public class HttpRepoDescriptor extends RemoteRepoDescriptor {
    private String repoLayout;
    private int socketTimeoutMillis = 15000;
    private ChecksumPolicyType checksumPolicyType = ChecksumPolicyType.GEN_IF_ABSENT;

    public void setRepoLayout(String repoLayout) {
        this.repoLayout = repoLayout;
    }

    public int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }

    public void setSocketTimeoutMillis(int socketTimeoutMillis) {
        this.socketTimeoutMillis = socketTimeoutMillis;
    }

    public void setChecksumPolicyType(ChecksumPolicyType checksumPolicyType) {
        this.checksumPolicyType = checksumPolicyType;
    }
}
