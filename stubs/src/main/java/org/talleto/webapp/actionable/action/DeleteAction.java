/* Stand-in for the host: the item action named "Delete". */
package org.talleto.webapp.actionable.action;

public abstract class DeleteAction extends ItemAction {

    public DeleteAction() {
        super("Delete");
    }
}
