/* Stand-in for the host: css classes of displayed items. */
package org.talleto.webapp.wicket.util;

public enum ItemCssClass {
    doc;

    public String getCssClass() {
        return name();
    }
}
