/*
 * Contract for fetching P2 composite metadata as JDOM Documents, then closing.
 */
package org.talleto.p2.common;

import java.io.Closeable;
import java.io.IOException;

import org.jdom2.Document;

public interface P2Client extends Closeable {
    Document download(String path) throws IOException;

    @Override
    void close();
}
