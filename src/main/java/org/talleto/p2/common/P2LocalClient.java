package org.talleto.p2.common;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.talleto.descriptor.repo.ProxyDescriptor;
import org.talleto.io.ZipResourceStreamHandle;
import org.talleto.spring.InternalContextHelper;
import org.talleto.util.HttpClientConfigurator;
import org.talleto.util.HttpUtils;
import org.talleto.util.XmlUtils;
import org.jdom2.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * P2LocalClient.java
 * This is a specific P2 client which use a local httpclient to download P2 metadata and return a parsed Document from it.
 */
public class P2LocalClient extends P2BaseClient implements P2Client {
    private static final Logger log = LoggerFactory.getLogger(P2LocalClient.class);

    private CloseableHttpClient client;

    /**
     * The HTTP client is built once per instance and is released by close().
     */
    public P2LocalClient(String repoKey) {
        this.client = createHTTPClient(repoKey);
    }

    private CloseableHttpClient createHTTPClient(String repoKey) {

        // Uses the default proxy from the central configuration. The MBean name is the repo key
        // plus this class name, e.g. "myrepo-P2LocalClient".
        ProxyDescriptor proxy = InternalContextHelper.get().getCentralConfig().getDescriptor().getDefaultProxy();
        // No auth details are configured.
        return new HttpClientConfigurator().
                // Proxy needs to be setup
                registerMBean(repoKey + "-" + P2LocalClient.class.getSimpleName()).proxy(proxy).
                // Socket and connection timeout are set to 15 seconds
                socketTimeout(15 * 1000).connectionTimeout(15 * 1000).
                // No retry is attempted.
                retry(0, false).
                // No other specific config
                        build();
    }

    @Override
    protected Document getDocument(String path, boolean isJarFormat) {
        CloseableHttpResponse response = null;
        try {
            // Download the remote file and parse it, but only if the http status code is correct
            HttpGet method = new HttpGet(path);
            response = client.execute(method);

            // Any status other than 200, redirects included, falls through to the empty document.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream gzipAwareResponseStream = HttpUtils.getResponseBody(response);
                if (isJarFormat) {
                    // Encapsulate document in zip file, to simulate it in standard format
                    ZipResourceStreamHandle zipResourceStreamHandle = new ZipResourceStreamHandle(
                            new CompositeContentDummyZipEntryResource(), gzipAwareResponseStream);
                    return XmlUtils.parse(zipResourceStreamHandle.getInputStream());
                } else {
                    return XmlUtils.parse(gzipAwareResponseStream);
                }
            }
        } catch (Exception e) {
            String msg = "Parsing content document at: '" + path + "' failed with: " + e.getMessage();
            if (log.isDebugEnabled()) {
                log.warn(msg, e);
            } else {
                log.warn(msg);
            }
        } finally {
            // Runs after the parse in the return statement has finished, so the body is fully read
            // before the response is closed.
            IOUtils.closeQuietly(response);
        }

        // Returns an dummy empty document if anything was not checked out.
        return new Document();
    }

    @Override
    public void close() {
        // Releases the HTTP client created in the constructor.
        IOUtils.closeQuietly(client);
    }
}
