/* Stand-in for the host: a row of the "repositories to create" table. */
package org.talleto.addon.p2;

import java.io.Serializable;

public class P2RepositoryModel implements Serializable {
    private final P2Repository p2Repository;

    public P2RepositoryModel(P2Repository p2Repository) {
        this.p2Repository = p2Repository;
    }

    public P2Repository getP2Repository() {
        return p2Repository;
    }

    public boolean isSelected() {
        return p2Repository.isSelected();
    }

    public void setSelected(boolean selected) {
        p2Repository.setSelected(selected);
    }

    /**
     * What saving the virtual repository does with this repository.
     */
    public String getAction() {
        if (p2Repository.isToCreate()) {
            return "Create";
        } else if (p2Repository.isModified()) {
            return "Modify";
        } else if (p2Repository.isAlreadyIncluded()) {
            return "None";
        }
        return "Include";
    }

    /**
     * A row can be selected only when there is something to do for it.
     */
    public boolean isSelectable() {
        return !"None".equals(getAction());
    }

    public boolean isToCreate() {
        return p2Repository.isToCreate();
    }

    public String getRepoKey() {
        return p2Repository.getRepoKey();
    }

    public void setRepoKey(String repoKey) {
        p2Repository.setRepoKey(repoKey);
    }

    public String getRepoUrl() {
        return p2Repository.getRepoUrl();
    }
}
