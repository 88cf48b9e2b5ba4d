/* Stand-in for the host: validator rejecting characters not allowed in repository names. */
package org.talleto.webapp.wicket.util.validation;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class NameValidator implements IValidator<String> {

    private static final String FORBIDDEN = "/\\:|?*\"<>";

    private final String errorMessage;

    public NameValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void validate(IValidatable<String> validatable) {
        String value = validatable.getValue();
        if (value == null || value.length() == 0) {
            return;
        }
        boolean valid = !value.startsWith(".");
        for (int i = 0; valid && i < value.length(); i++) {
            char c = value.charAt(i);
            valid = FORBIDDEN.indexOf(c) < 0 && !Character.isWhitespace(c);
        }
        if (!valid) {
            validatable.error(new ValidationError().setMessage(String.format(errorMessage, value)));
        }
    }
}
