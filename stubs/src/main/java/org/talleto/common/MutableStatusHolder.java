/* Stand-in for the host: collects errors, warnings and debug lines. */
package org.talleto.common;

import org.slf4j.Logger;

public interface MutableStatusHolder {
    void error(String message, Logger logger);

    void warn(String message, Logger logger);

    void debug(String message, Logger logger);
}
