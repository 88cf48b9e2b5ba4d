/* Stand-in for the host: opens the entry a zip-entry resource names inside a zip stream. */
package org.talleto.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.talleto.fs.ZipEntryRepoResource;
import org.talleto.resource.ResourceStreamHandle;

public class ZipResourceStreamHandle implements ResourceStreamHandle {
    private final ZipEntryRepoResource resource;
    private final ZipInputStream zipStream;

    public ZipResourceStreamHandle(ZipEntryRepoResource resource, InputStream zipStream) {
        this.resource = resource;
        this.zipStream = new ZipInputStream(zipStream);
    }

    /**
     * The zip stream positioned at the entry, which is read to its end.
     */
    public InputStream getInputStream() {
        try {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                if (entry.getName().equals(resource.getEntryPath())) {
                    return zipStream;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read zip stream: " + e.getMessage(), e);
        }
        throw new IllegalStateException("Zip entry '" + resource.getEntryPath() + "' not found");
    }

    public long getSize() {
        return resource.getSize();
    }

    public void close() {
        IOUtils.closeQuietly(zipStream);
    }
}
