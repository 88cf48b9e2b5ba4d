/* Stand-in for the host: path helpers. */
package org.jfrog.client.util;

import org.apache.commons.lang.StringUtils;

public class PathUtils {

    public static CharSequence trimSlashes(CharSequence path) {
        if (path == null) {
            return null;
        }
        return StringUtils.strip(path.toString(), "/");
    }

    public static String trimTrailingSlashes(String path) {
        return StringUtils.stripEnd(path, "/");
    }

    public static String getFileName(String path) {
        return StringUtils.substringAfterLast("/" + path, "/");
    }

    public static String getFirstPathElement(String path) {
        return StringUtils.substringBefore(trimSlashes(path).toString(), "/");
    }
}
