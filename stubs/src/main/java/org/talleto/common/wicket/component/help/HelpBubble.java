/* Stand-in for the host: a "?" marker whose title attribute holds the help text. */
package org.talleto.common.wicket.component.help;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.WebComponent;
import org.apache.wicket.markup.parser.XmlTag.TagType;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * The help model is the component's own model, so resource models resolve against the component.
 */
public class HelpBubble extends WebComponent {

    public HelpBubble(String id, IModel<String> helpModel) {
        super(id, helpModel);
    }

    public HelpBubble(String id, String helpText) {
        this(id, Model.of(helpText));
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        super.onComponentTag(tag);
        if (tag.isOpenClose()) {
            tag.setType(TagType.OPEN);
        }
        // The tag writer escapes attribute values itself.
        Object help = getDefaultModelObject();
        tag.put("title", help == null ? "" : help.toString());
        tag.append("class", "help-bubble", " ");
    }

    @Override
    public void onComponentTagBody(MarkupStream markupStream, ComponentTag openTag) {
        replaceComponentTagBody(markupStream, openTag, "?");
    }
}
