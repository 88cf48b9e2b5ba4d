/* Stand-in for the host: text field offering a list of choices while accepting any text. */
package org.talleto.common.wicket.component.combobox;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.string.Strings;

/**
 * Renders an HTML5 datalist with the choices right after the input, which points to it by its list
 * attribute.
 */
public class ComboBox extends TextField<String> {

    private final List<String> choices;

    public ComboBox(String id, IModel<String> model, List<String> choices) {
        super(id, model, String.class);
        this.choices = choices == null ? new ArrayList<String>() : new ArrayList<String>(choices);
        setOutputMarkupId(true);
        add(new Behavior() {
            @Override
            public void afterRender(Component component) {
                StringBuilder sb = new StringBuilder("<datalist id=\"").append(getListId()).append("\">");
                for (String choice : ComboBox.this.choices) {
                    sb.append("<option value=\"").append(Strings.escapeMarkup(choice)).append("\"></option>");
                }
                component.getResponse().write(sb.append("</datalist>"));
            }
        });
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        super.onComponentTag(tag);
        tag.put("list", getListId());
    }

    private String getListId() {
        return getMarkupId() + "-list";
    }
}
