/* Stand-in for the host: static holder of the running host's context. */
package org.talleto.api.context;

import org.talleto.spring.InternalArtifactoryContext;

public class ContextHelper {
    private static InternalArtifactoryContext context;

    public static InternalArtifactoryContext get() {
        return context;
    }

    public static void bind(InternalArtifactoryContext context) {
        ContextHelper.context = context;
    }
}
