/* Stand-in for the host: table column with an Ajax checkbox bound to a boolean row property. */
package org.talleto.common.wicket.component.table.columns.checkbox;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

public class AjaxCheckboxColumn<T> extends AbstractColumn<T> {

    private final String propertyExpression;

    public AjaxCheckboxColumn(String title, String propertyExpression, String sortProperty) {
        super(Model.of(title), sortProperty);
        this.propertyExpression = propertyExpression;
    }

    public void populateItem(Item<ICellPopulator<T>> cellItem, String componentId, final IModel<T> rowModel) {
        CheckboxPanel panel = new CheckboxPanel(componentId);
        AjaxCheckBox checkbox = new AjaxCheckBox("checkbox", new PropertyModel<Boolean>(rowModel, propertyExpression)) {
            @Override
            protected void onUpdate(AjaxRequestTarget target) {
                // The property model has taken the new value.
            }
        };
        checkbox.setEnabled(isEnabled(rowModel.getObject()));
        panel.add(checkbox);
        cellItem.add(panel);
    }

    protected boolean isEnabled(T rowObject) {
        return true;
    }

    private static class CheckboxPanel extends Panel {
        private CheckboxPanel(String id) {
            super(id);
        }
    }
}
