/*
 * Represents one configured P2 repository URL as a row item in the URL table. It shows the URL as
 * its display name and offers a Delete action, which hands the URL back to the owning
 * P2VirtualRepoConfigPanel to remove it from the configuration and re-render.
 */
package org.talleto.p2.config;

import java.util.Set;

import org.apache.wicket.markup.html.panel.Panel;
import org.talleto.api.security.AuthorizationService;
import org.talleto.webapp.actionable.ActionableItemBase;
import org.talleto.webapp.actionable.action.DeleteAction;
import org.talleto.webapp.actionable.action.ItemAction;
import org.talleto.webapp.actionable.event.ItemEvent;
import org.talleto.webapp.wicket.util.ItemCssClass;

public class P2UrlActionableItem extends ActionableItemBase {

    private final String url;
    private final P2VirtualRepoConfigPanel p2VirtualRepoConfigPanel;

    public P2UrlActionableItem(String url, P2VirtualRepoConfigPanel p2VirtualRepoConfigPanel) {
        this.url = url;
        this.p2VirtualRepoConfigPanel = p2VirtualRepoConfigPanel;
    }

    @Override
    public Panel newItemDetailsPanel(String id) {
        return null;
    }

    @Override
    public String getDisplayName() {
        return url;
    }

    @Override
    public String getCssClass() {
        return ItemCssClass.doc.getCssClass();
    }

    @Override
    public Set<ItemAction> getActions() {
        // Adds Delete to whatever set the base class returns, on every call.
        Set<ItemAction> actions = super.getActions();
        actions.add(new DeleteUrlAction());
        return actions;
    }

    @Override
    public void filterActions(AuthorizationService authService) {
    }

    private class DeleteUrlAction extends ItemAction {

        public DeleteUrlAction() {
            super("Delete");
        }

        @Override
        public void onAction(ItemEvent e) {
            // The URL is read from the event source's display name, which for this class is the
            // url string given to the constructor.
            String url = e.getSource().getDisplayName();
            p2VirtualRepoConfigPanel.deleteUrl(e.getTarget(), url);
        }

        @Override
        public String getCssClass() {
            return DeleteAction.class.getSimpleName();
        }
    }
}
