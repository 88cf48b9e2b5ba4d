/* Stand-in for the host: panel showing a label followed by a value. */
package org.talleto.common.wicket.component;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;

public class LabeledValue extends Panel {

    public LabeledValue(String id, String label, String value) {
        super(id);
        add(new Label("label", label));
        add(new Label("value", value));
    }
}
