/* Stand-in for the host: builds HTTP clients. */
package org.talleto.util;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.talleto.descriptor.repo.ProxyDescriptor;

public class HttpClientConfigurator {
    private final HttpClientBuilder builder = HttpClients.custom();
    private final RequestConfig.Builder config = RequestConfig.custom();

    /**
     * The host exposes the connection pool over JMX under this name; the stand-in has no JMX.
     */
    public HttpClientConfigurator registerMBean(String name) {
        return this;
    }

    /**
     * No proxy when none is given.
     */
    public HttpClientConfigurator proxy(ProxyDescriptor proxy) {
        if (proxy != null) {
            builder.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));
        }
        return this;
    }

    public HttpClientConfigurator socketTimeout(int millis) {
        config.setSocketTimeout(millis);
        return this;
    }

    public HttpClientConfigurator connectionTimeout(int millis) {
        config.setConnectTimeout(millis);
        return this;
    }

    public HttpClientConfigurator retry(int retryCount, boolean requestSentRetryEnabled) {
        builder.setRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, requestSentRetryEnabled));
        return this;
    }

    public CloseableHttpClient build() {
        return builder.setDefaultRequestConfig(config.build()).build();
    }
}
