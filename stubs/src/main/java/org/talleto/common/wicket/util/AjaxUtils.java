/* Stand-in for the host: Ajax helpers for refreshing the page's feedback panels. */
package org.talleto.common.wicket.util;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

public abstract class AjaxUtils {

    private AjaxUtils() {
    }

    /**
     * Adds to the target every feedback panel of its page that outputs a markup id.
     */
    public static void refreshFeedback(final AjaxRequestTarget target) {
        Page page = target.getPage();
        if (page == null) {
            return;
        }
        page.visitChildren(FeedbackPanel.class, new IVisitor<FeedbackPanel, Void>() {
            public void component(FeedbackPanel feedback, IVisit<Void> visit) {
                if (feedback.getOutputMarkupId()) {
                    target.add(feedback);
                }
            }
        });
    }

    /**
     * Same as refreshFeedback(target) with the current request's target; does nothing outside Ajax.
     */
    public static void refreshFeedback() {
        AjaxRequestTarget target = AjaxRequestTarget.get();
        if (target != null) {
            refreshFeedback(target);
        }
    }
}
