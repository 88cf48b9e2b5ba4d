/* Stand-in for the host: version details handed to reloadable beans on conversion. */
package org.talleto.version;

public class CompoundVersionDetails {
}
