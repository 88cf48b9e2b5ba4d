/* Stand-in for the host: base class of actionable items. */
package org.talleto.webapp.actionable;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.wicket.markup.html.panel.Panel;
import org.talleto.api.security.AuthorizationService;
import org.talleto.webapp.actionable.action.ItemAction;

public abstract class ActionableItemBase implements ActionableItem {

    /**
     * Returns a new mutable set on every call; subclasses add their actions to it.
     */
    @Override
    public Set<ItemAction> getActions() {
        return new LinkedHashSet<ItemAction>();
    }

    @Override
    public abstract String getDisplayName();

    @Override
    public abstract String getCssClass();

    @Override
    public abstract Panel newItemDetailsPanel(String id);

    @Override
    public abstract void filterActions(AuthorizationService authService);
}
