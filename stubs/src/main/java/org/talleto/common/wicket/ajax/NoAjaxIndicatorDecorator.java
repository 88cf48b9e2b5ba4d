/* Stand-in for the host: Ajax call decorator that leaves the scripts unchanged (no busy indicator). */
package org.talleto.common.wicket.ajax;

import org.apache.wicket.ajax.calldecorator.AjaxCallDecorator;

public class NoAjaxIndicatorDecorator extends AjaxCallDecorator {
}
