/* Stand-in for the host: a P2Repo with what the web UI shows and lets the user choose. */
package org.talleto.addon.p2;

import org.talleto.descriptor.repo.RepoDescriptor;

public class P2Repository extends P2Repo {
    private final boolean alreadyIncluded;
    private boolean selected;
    private final boolean modified;
    private final boolean toCreate;

    public P2Repository(RepoDescriptor descriptor, String repoKey, String repoUrl, boolean alreadyIncluded,
            boolean selected, boolean modified, boolean toCreate) {
        super(descriptor, repoKey, repoUrl);
        this.alreadyIncluded = alreadyIncluded;
        this.selected = selected;
        this.modified = modified;
        this.toCreate = toCreate;
    }

    public boolean isAlreadyIncluded() {
        return alreadyIncluded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isToCreate() {
        return toCreate;
    }
}
