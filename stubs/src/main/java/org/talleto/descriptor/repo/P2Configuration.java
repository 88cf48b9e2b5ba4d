/* Stand-in for the host: a virtual repository's P2 settings. */
package org.talleto.descriptor.repo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class P2Configuration implements Serializable {
    private List<String> urls = new ArrayList<String>();

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
