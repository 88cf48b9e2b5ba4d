/* Stand-in for the host: accepts absolute http and https URLs only. */
package org.talleto.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlValidator {

    public void validate(String url) throws UrlValidationException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException | NullPointerException e) {
            throw new UrlValidationException("Invalid URL: " + url);
        }
        if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || uri.getHost() == null) {
            throw new UrlValidationException("Not an absolute http or https URL: " + url);
        }
    }

    public static class UrlValidationException extends Exception {
        public UrlValidationException(String message) {
            super(message);
        }
    }
}
