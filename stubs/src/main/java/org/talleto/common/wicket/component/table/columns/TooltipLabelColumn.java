/* Stand-in for the host: table column showing an abbreviated value with the full value as tooltip. */
package org.talleto.common.wicket.component.table.columns;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;

public class TooltipLabelColumn<T> extends AbstractColumn<T> {

    private final String propertyExpression;
    private final int maxLength;

    public TooltipLabelColumn(IModel<String> title, String sortProperty, String propertyExpression, int maxLength) {
        super(title, sortProperty);
        this.propertyExpression = propertyExpression;
        this.maxLength = maxLength;
    }

    public void populateItem(Item<ICellPopulator<T>> cellItem, String componentId, IModel<T> rowModel) {
        Object value = new PropertyModel<Object>(rowModel, propertyExpression).getObject();
        String text = value == null ? "" : value.toString();
        Label label = new Label(componentId, abbreviate(text));
        label.add(AttributeModifier.replace("title", text));
        cellItem.add(label);
    }

    private String abbreviate(String text) {
        if (text.length() <= maxLength) {
            return text;
        }
        if (maxLength < 4) {
            return text.substring(0, Math.max(maxLength, 0));
        }
        return text.substring(0, maxLength - 3) + "...";
    }
}
