/* Stand-in for the host: one difference between two configurations. */
package org.jfrog.common.config.diff;

public class DataDiff<T> {
}
