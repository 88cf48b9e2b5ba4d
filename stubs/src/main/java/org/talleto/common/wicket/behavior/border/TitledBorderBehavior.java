/* Stand-in for the host: behaviour wrapping the component's output in a titled fieldset. */
package org.talleto.common.wicket.behavior.border;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.util.string.Strings;

public class TitledBorderBehavior extends Behavior {

    private final String cssClass;
    private final String title;

    public TitledBorderBehavior(String cssClass, String title) {
        this.cssClass = cssClass;
        this.title = title;
    }

    @Override
    public void beforeRender(Component component) {
        StringBuilder sb = new StringBuilder("<fieldset");
        if (cssClass != null) {
            sb.append(" class=\"").append(Strings.escapeMarkup(cssClass)).append("\"");
        }
        sb.append("><legend>").append(Strings.escapeMarkup(title == null ? "" : title)).append("</legend>");
        component.getResponse().write(sb);
    }

    @Override
    public void afterRender(Component component) {
        component.getResponse().write("</fieldset>");
    }
}
