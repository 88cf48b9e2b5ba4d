/* Stand-in for the host: the same context holder, seen from inside the host. */
package org.talleto.spring;

import org.talleto.api.context.ContextHelper;

public class InternalContextHelper {

    public static InternalArtifactoryContext get() {
        return ContextHelper.get();
    }
}
