/* Stand-in for the host: behaviour appending a css class to the tag's class attribute. */
package org.talleto.common.wicket.behavior;

import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.model.Model;

public class CssClass extends AttributeAppender {

    public CssClass(String cssClass) {
        super("class", Model.of(cssClass), " ");
    }
}
