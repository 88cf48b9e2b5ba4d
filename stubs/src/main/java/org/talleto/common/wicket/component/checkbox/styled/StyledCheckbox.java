/* Stand-in for the host: checkbox form component that reports its checked state. */
package org.talleto.common.wicket.component.checkbox.styled;

import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.model.IModel;

public class StyledCheckbox extends CheckBox {

    public StyledCheckbox(String id, IModel<Boolean> model) {
        super(id, model);
    }

    public boolean isChecked() {
        return Boolean.TRUE.equals(getModelObject());
    }
}
