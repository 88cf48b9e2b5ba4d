/* Stand-in for the host: an open stream on a stored resource. */
package org.talleto.resource;

import java.io.Closeable;
import java.io.InputStream;

public interface ResourceStreamHandle extends Closeable {
    InputStream getInputStream();

    long getSize();

    @Override
    void close();
}
