/* Stand-in for the host: what every repository descriptor holds. */
package org.talleto.descriptor.repo;

import java.io.Serializable;

public abstract class RepoDescriptor implements Serializable {
    private String key;
    private RepoType type = RepoType.Generic;
    private String description;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public RepoType getType() {
        return type;
    }

    public void setType(RepoType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return key;
    }
}
