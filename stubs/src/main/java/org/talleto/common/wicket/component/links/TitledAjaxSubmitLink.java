/* Stand-in for the host: Ajax submit link whose body text is its title. */
package org.talleto.common.wicket.component.links;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.parser.XmlTag.TagType;
import org.apache.wicket.util.string.Strings;
import org.talleto.common.wicket.util.AjaxUtils;

public abstract class TitledAjaxSubmitLink extends AjaxSubmitLink {

    private final String title;

    public TitledAjaxSubmitLink(String id, String title, Form<?> form) {
        super(id, form);
        this.title = title;
    }

    @Override
    protected abstract void onSubmit(AjaxRequestTarget target, Form<?> form);

    @Override
    protected void onError(AjaxRequestTarget target, Form<?> form) {
        AjaxUtils.refreshFeedback(target);
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        super.onComponentTag(tag);
        if ("input".equalsIgnoreCase(tag.getName())) {
            tag.put("value", title == null ? "" : title);
        } else if (tag.isOpenClose()) {
            tag.setType(TagType.OPEN);
        }
    }

    @Override
    public void onComponentTagBody(MarkupStream markupStream, ComponentTag openTag) {
        if ("input".equalsIgnoreCase(openTag.getName())) {
            super.onComponentTagBody(markupStream, openTag);
        } else {
            replaceComponentTagBody(markupStream, openTag, Strings.escapeMarkup(title == null ? "" : title));
        }
    }
}
