/* Stand-in for the host: HTTP helpers. */
package org.talleto.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class HttpUtils {

    /**
     * The body of the response, already decompressed by the client when it was gzipped.
     */
    public static InputStream getResponseBody(HttpResponse response) throws IOException {
        if (response.getEntity() == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return response.getEntity().getContent();
    }
}
