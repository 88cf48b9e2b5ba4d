package org.talleto.p2.transformer;

import java.io.InputStream;
import java.io.OutputStream;

import org.talleto.p2.common.P2Resource;
import org.talleto.p2.common.P2Utils;
import org.talleto.spring.ReloadableBean;

public interface XmlStreamTransformerService extends ReloadableBean {

    /**
     * Get a p2 XmlTransformer that can serve the input p2 resource
     *
     * @param p2Resource The p2 resource to be transformed.
     * @param dataset    The properties of the p2.url attribute
     * @return The transformer matching the resource type
     */
    XmlTransformer getXmlTransformer(P2Resource p2Resource, P2Utils.P2UrlsDataset dataset);

    /**
     * The caller should run writeAll, which also closes both streams.
     */
    XmlStreamTransformer getXmlStreamTransformer(XmlTransformer transformer, InputStream is, OutputStream os);
}
