/* Stand-in for the host: a status holder that keeps its entries and logs each one. */
package org.talleto.api.common;

import java.util.ArrayList;
import java.util.List;

import org.talleto.common.MutableStatusHolder;
import org.talleto.common.StatusEntry;
import org.slf4j.Logger;

public class BasicStatusHolder implements MutableStatusHolder {
    private final List<StatusEntry> errors = new ArrayList<StatusEntry>();
    private final List<StatusEntry> warnings = new ArrayList<StatusEntry>();
    private final List<StatusEntry> debugs = new ArrayList<StatusEntry>();

    public void error(String message, Logger logger) {
        errors.add(new StatusEntry(message));
        logger.error(message);
    }

    public void warn(String message, Logger logger) {
        warnings.add(new StatusEntry(message));
        logger.warn(message);
    }

    public void debug(String message, Logger logger) {
        debugs.add(new StatusEntry(message));
        logger.debug(message);
    }

    public List<StatusEntry> getErrors() {
        return errors;
    }

    public List<StatusEntry> getWarnings() {
        return warnings;
    }

    public List<StatusEntry> getDebugs() {
        return debugs;
    }
}
