/* Stand-in for the host: one message of a status holder. */
package org.talleto.common;

public class StatusEntry {
    private final String message;

    public StatusEntry(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
