/* Stand-in for the host: event passed to an item action, with its item and Ajax target. */
package org.talleto.webapp.actionable.event;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.talleto.webapp.actionable.ActionableItem;
import org.talleto.webapp.actionable.action.ItemAction;

public class ItemEvent {

    private final ActionableItem source;
    private final ItemAction action;
    private final AjaxRequestTarget target;

    public ItemEvent(ActionableItem source, ItemAction action, AjaxRequestTarget target) {
        this.source = source;
        this.action = action;
        this.target = target;
    }

    public ActionableItem getSource() {
        return source;
    }

    public ItemAction getAction() {
        return action;
    }

    public AjaxRequestTarget getTarget() {
        return target;
    }
}
