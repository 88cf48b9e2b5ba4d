/* Stand-in for the host: path helpers, the same as the client library's. */
package org.talleto.util;

public class PathUtils extends org.jfrog.client.util.PathUtils {
}
