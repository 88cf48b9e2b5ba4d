/* Stand-in for the host: the form used by configuration panels. */
package org.talleto.common.wicket.component.form;

import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;

public class SecureForm<T> extends Form<T> {

    public SecureForm(String id, IModel<T> model) {
        super(id, model);
    }
}
