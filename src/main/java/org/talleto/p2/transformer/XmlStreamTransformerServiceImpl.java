/*
 * Spring-reloadable service that creates the StAX factories once in init. Per call, it builds the
 * XmlTransformer matching a p2 resource type and an XmlStreamTransformer over UTF-8 readers and
 * writers. Reload, destroy and convert do nothing, so the factories stay as created.
 * getXmlStreamTransformer needs init to have run first.
 */
package org.talleto.p2.transformer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.talleto.config.CentralConfigKey;
import org.talleto.descriptor.config.CentralConfigDescriptor;
import org.talleto.p2.common.P2Resource;
import org.talleto.p2.common.P2Utils;
import org.talleto.repo.service.InternalRepositoryService;
import org.talleto.spring.Reloadable;
import org.talleto.version.CompoundVersionDetails;
import org.jfrog.common.config.diff.DataDiff;

@Reloadable(beanClass = XmlStreamTransformerService.class,
        initAfter = InternalRepositoryService.class, listenOn = CentralConfigKey.none)
public class XmlStreamTransformerServiceImpl implements XmlStreamTransformerService {

    private XMLInputFactory xmlInputFactory;
    private XMLOutputFactory xmlOutputFactory;

    public void init() {
        xmlInputFactory = createInputFactory();
        xmlOutputFactory = XMLOutputFactory.newInstance();
    }

    public void reload(CentralConfigDescriptor oldDescriptor, List<DataDiff<?>> configDiff) {
        // do nothing
    }

    public void destroy() {
        // do nothing
    }

    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        // do nothing
    }

    public XmlTransformer getXmlTransformer(P2Resource p2Resource, P2Utils.P2UrlsDataset dataset) {
        // Checks run composite, then artifacts, then content, so a resource answering true to more
        // than one gets the first match.
        if (p2Resource.isComposite()) {
            return new CompositeXmlTransformer(dataset);
        } else if (p2Resource.isArtifacts()) {
            // A new instance per call, since this transformer keeps per-document state in its
            // fields.
            return new ArtifactsXmlTransformer();
        } else if (p2Resource.isContent()) {
            return new ContentXmlTransformer();
        } else {
            throw new IllegalStateException(
                    "P2 Resource " + p2Resource + " is neither an artifacts, a composite or content ?!?");
        }
    }

    public XmlStreamTransformer getXmlStreamTransformer(XmlTransformer transformer,
            InputStream is, OutputStream os) {
        try {
            // The returned transformer owns is and os and closes them, with the reader and writer,
            // once writeAll ends.
            return new XmlStreamTransformer(transformer, is, os,
                    xmlInputFactory.createXMLStreamReader(is, "UTF-8"), xmlOutputFactory.createXMLStreamWriter(os, "UTF-8"));
        } catch (XMLStreamException e) {
            throw new RuntimeException("Could not open XML stream due to:" + e.getMessage(), e);
        }
    }

    /**
     * Protected, so a subclass can return a differently configured factory.
     */
    protected XMLInputFactory createInputFactory() {
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // Entity references reach the stream transformer as ENTITY_REFERENCE events instead of
        // being expanded, and external entities are not resolved.
        inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return inputFactory;
    }
}
