/* Stand-in for the host: table column whose cells are text fields bound to a row property. */
package org.talleto.common.wicket.component.table.columns;

import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

public class TextFieldColumn<T> extends AbstractColumn<T> {

    private final String propertyExpression;

    public TextFieldColumn(String title, String propertyExpression) {
        super(Model.of(title), propertyExpression);
        this.propertyExpression = propertyExpression;
    }

    public void populateItem(Item<ICellPopulator<T>> cellItem, String componentId, IModel<T> rowModel) {
        IModel<String> valueModel = new PropertyModel<String>(rowModel, propertyExpression);
        TextFieldPanel panel = new TextFieldPanel(componentId);
        panel.add(newTextField("textField", valueModel, rowModel.getObject()));
        cellItem.add(panel);
    }

    protected TextField<String> newTextField(String id, IModel<String> valueModel, T rowObject) {
        return new TextField<String>(id, valueModel, String.class);
    }

    private static class TextFieldPanel extends Panel {
        private TextFieldPanel(String id) {
            super(id);
        }
    }
}
