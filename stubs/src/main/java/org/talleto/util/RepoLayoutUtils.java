/* Stand-in for the host: repository layouts. */
package org.talleto.util;

public class RepoLayoutUtils {
    public static final String MAVEN_2_DEFAULT = "maven-2-default";
}
