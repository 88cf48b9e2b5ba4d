/* Stand-in for the host: a named action that can be run on an actionable item. */
package org.talleto.webapp.actionable.action;

import org.apache.wicket.IClusterable;
import org.talleto.webapp.actionable.event.ItemEvent;

public abstract class ItemAction implements IClusterable {

    private final String name;

    public ItemAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCssClass() {
        return getClass().getSimpleName();
    }

    public abstract void onAction(ItemEvent e);
}
