/* Stand-in for the host: validator rejecting values that are not absolute URIs. */
package org.talleto.webapp.wicket.util.validation;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class UriValidator implements IValidator<String> {

    public void validate(IValidatable<String> validatable) {
        String value = validatable.getValue();
        if (value == null || value.length() == 0) {
            return;
        }
        boolean valid;
        try {
            valid = new URI(value).isAbsolute();
        } catch (URISyntaxException e) {
            valid = false;
        }
        if (!valid) {
            validatable.error(new ValidationError().setMessage("'" + value + "' is not a valid URI"));
        }
    }
}
