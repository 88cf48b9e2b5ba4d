/* Stand-in for the host: help bubble whose text is the resource string keyed by its id. */
package org.talleto.webapp.wicket.page.config;

import org.apache.wicket.model.ResourceModel;
import org.talleto.common.wicket.component.help.HelpBubble;

public class SchemaHelpBubble extends HelpBubble {

    public SchemaHelpBubble(String id) {
        super(id, new ResourceModel(id, ""));
    }
}
