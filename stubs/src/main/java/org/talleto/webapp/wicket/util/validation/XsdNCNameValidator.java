/* Stand-in for the host: validator rejecting values that are not XML NCNames. */
package org.talleto.webapp.wicket.util.validation;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class XsdNCNameValidator implements IValidator<String> {

    private final String errorMessage;

    public XsdNCNameValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void validate(IValidatable<String> validatable) {
        String value = validatable.getValue();
        if (value == null || value.length() == 0) {
            return;
        }
        if (!isNCName(value)) {
            validatable.error(new ValidationError().setMessage(String.format(errorMessage, value)));
        }
    }

    /**
     * Narrower than XML NCName, which also admits combining marks and extenders.
     */
    private static boolean isNCName(String value) {
        char first = value.charAt(0);
        if (!Character.isLetter(first) && first != '_') {
            return false;
        }
        for (int i = 1; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_') {
                return false;
            }
        }
        return true;
    }
}
