/*
 * Copies child elements with each location attribute rewritten by
 * P2Utils.transformToAbsoluteLocalUrl against the dataset given at construction. Other attributes
 * keep their values, and other elements go through the base class.
 */
package org.talleto.p2.transformer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.talleto.p2.common.P2Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CompositeXmlTransformer extends PassThroughXmlTransformer {
    private static final Logger log = LoggerFactory.getLogger(CompositeXmlTransformer.class);

    /**
     * Never null; the constructor substitutes an empty P2UrlsDataset when given null.
     */
    private final P2Utils.P2UrlsDataset dataset;

    CompositeXmlTransformer(P2Utils.P2UrlsDataset dataset) {
        if (dataset != null) {
            this.dataset = dataset;
        } else {
            this.dataset = new P2Utils.P2UrlsDataset();
        }
    }

    @Override
    public boolean transformElement(XMLStreamReader reader, XMLStreamWriter writer) throws XMLStreamException {
        String localName = reader.getLocalName();
        if ("child".equals(localName)) {
            // The tag is written here instead of through super so the rewritten location can
            // replace the original. Returning false keeps the element, so its end tag is still
            // written.
            writer.writeStartElement(localName);
            int len = reader.getAttributeCount();
            for (int i = 0; i < len; i++) {
                String attributeName = reader.getAttributeLocalName(i);
                String attributeValue = reader.getAttributeValue(i);

                writer.writeAttribute(attributeName, newAttributeValue(attributeName, attributeValue));
            }
            return false;
        } else {
            return super.transformElement(reader, writer);
        }
    }

    private String newAttributeValue(String attributeName, String currentValue) {
        if ("location".equals(attributeName)) {
            return P2Utils.transformToAbsoluteLocalUrl(currentValue, dataset);
        } else {
            return currentValue;
        }
    }
}
