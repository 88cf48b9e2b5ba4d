/* Stand-in for the host: border rendered as a fieldset with a legend title and a toolbar. */
package org.talleto.common.wicket.component.border.fieldset;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.border.Border;
import org.apache.wicket.model.AbstractReadOnlyModel;

/**
 * Components added with add(...) go into the border body; the title and toolbar sit in the legend.
 */
public class FieldSetBorder extends Border {

    public FieldSetBorder(String id) {
        super(id);
        addToBorder(new Label("title", new AbstractReadOnlyModel<String>() {
            @Override
            public String getObject() {
                return getTitle();
            }
        }));
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        addToBorder(newToolbar("toolbar"));
    }

    public String getTitle() {
        return "";
    }

    protected Component newToolbar(String id) {
        return new WebMarkupContainer(id);
    }
}
