/* Stand-in for the host: event passed to an item action, with its item and Ajax target. */
package org.talleto.webapp.actionable.event;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.talleto.webapp.actionable.ActionableItem;

public class ItemEvent {

    private final ActionableItem source;
    private final AjaxRequestTarget target;

    public ItemEvent(ActionableItem source, AjaxRequestTarget target) {
        this.source = source;
        this.target = target;
    }

    public ActionableItem getSource() {
        return source;
    }

    public AjaxRequestTarget getTarget() {
        return target;
    }
}
