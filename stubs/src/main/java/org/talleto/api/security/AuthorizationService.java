/* Stand-in for the host: authorization service handed to actionable items. */
package org.talleto.api.security;

public interface AuthorizationService {
}
