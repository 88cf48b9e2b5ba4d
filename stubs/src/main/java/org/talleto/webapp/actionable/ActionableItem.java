/* Stand-in for the host: an item shown in the UI that offers actions. */
package org.talleto.webapp.actionable;

import java.util.Set;

import org.apache.wicket.IClusterable;
import org.apache.wicket.markup.html.panel.Panel;
import org.talleto.api.security.AuthorizationService;
import org.talleto.webapp.actionable.action.ItemAction;

public interface ActionableItem extends IClusterable {

    String getDisplayName();

    String getCssClass();

    Set<ItemAction> getActions();

    Panel newItemDetailsPanel(String id);

    void filterActions(AuthorizationService authService);
}
