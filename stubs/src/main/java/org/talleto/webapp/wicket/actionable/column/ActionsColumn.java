/* Stand-in for the host: table column with one Ajax link per action of the row's item. */
package org.talleto.webapp.wicket.actionable.column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.talleto.common.wicket.behavior.CssClass;
import org.talleto.webapp.actionable.ActionableItem;
import org.talleto.webapp.actionable.action.ItemAction;
import org.talleto.webapp.actionable.event.ItemEvent;

public class ActionsColumn<T extends ActionableItem> extends AbstractColumn<T> {

    public ActionsColumn(String title) {
        super(Model.of(title));
    }

    public void populateItem(Item<ICellPopulator<T>> cellItem, String componentId, IModel<T> rowModel) {
        cellItem.add(new ActionsPanel(componentId, rowModel, new ArrayList<ItemAction>(getActions(rowModel.getObject()))));
    }

    protected Collection<ItemAction> getActions(T actionableItem) {
        return actionableItem.getActions();
    }

    private static class ActionsPanel extends Panel {

        private ActionsPanel(String id, final IModel<? extends ActionableItem> rowModel, List<ItemAction> actions) {
            super(id);
            add(new ListView<ItemAction>("actions", actions) {
                @Override
                protected void populateItem(ListItem<ItemAction> item) {
                    final ItemAction action = item.getModelObject();
                    AjaxLink<Void> link = new AjaxLink<Void>("link") {
                        @Override
                        public void onClick(AjaxRequestTarget target) {
                            action.onAction(new ItemEvent(rowModel.getObject(), target));
                        }
                    };
                    if (action.getCssClass() != null) {
                        link.add(new CssClass(action.getCssClass()));
                    }
                    link.add(new Label("name", action.getName()));
                    item.add(link);
                }
            });
        }
    }
}
