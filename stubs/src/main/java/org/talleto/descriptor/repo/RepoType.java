/* Stand-in for the host: repository package types. */
package org.talleto.descriptor.repo;

public enum RepoType {
    Maven(true), Gradle(true), Ivy(true), SBT(true), P2(true), Generic(false);

    private final boolean mavenGroup;

    RepoType(boolean mavenGroup) {
        this.mavenGroup = mavenGroup;
    }

    public boolean isMavenGroup() {
        return mavenGroup;
    }
}
